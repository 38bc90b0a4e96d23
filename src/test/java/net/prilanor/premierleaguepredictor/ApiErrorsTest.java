package net.prilanor.premierleaguepredictor;

import static net.prilanor.premierleaguepredictor.TestHost.*;
import static org.junit.Assert.*;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.widget.ListView;

import java.util.ArrayList;

import net.prilanor.premierleaguepredictor.activities.Top20UsersActivity;
import net.prilanor.premierleaguepredictor.models.User;
import net.prilanor.premierleaguepredictor.network.PLPHTTPClient;
import net.prilanor.premierleaguepredictor.network.callback.OperationCallback;
import net.prilanor.premierleaguepredictor.network.callback.error.APIError;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

/** Job 20: an answer whose status is not "ok" reaches onJsonErrors with the server's errors. */
@RunWith(RobolectricTestRunner.class)
public class ApiErrorsTest {

    private Top20UsersActivity screen;

    @Before
    public void setUp() throws Exception {
        boot();
        signIn("10001", "Ann Lee", "ann@example.com");
        user().setToken("expired");
        screen = launch(Top20UsersActivity.class);
    }

    @Test
    public void badTokenGivesTheServersErrors() throws Exception {
        final ArrayList<APIError> received = new ArrayList<>();
        PLPHTTPClient.getInstance().getTopUsers(screen, new OperationCallback<ArrayList<User>>() {
            @Override
            protected void onCompleted(ArrayList<User> result) {
                fail("completed with a bad token");
            }

            @Override
            protected void onError(Exception e) {
                fail(e.toString());
            }

            @Override
            protected void onJsonErrors(ArrayList<APIError> errors) {
                received.addAll(errors);
                received.add(null);
            }
        });
        idleUntil(() -> !received.isEmpty());
        assertEquals(2, received.size());
        assertEquals("401", received.get(0).getCode());
        assertEquals("Invalid token", received.get(0).getMessage());
        assertNull(((ListView) screen.findViewById(R.id.list_top_20_users)).getAdapter());
    }

    @Test
    public void refusedResetIsNotReportedAsDone() throws Exception {
        ListView rows = (ListView) screen.findViewById(R.id.left_drawer);
        rows.performItemClick(row(rows, 3), 3, 3);
        click(((AlertDialog) ShadowDialog.getLatestDialog()).getButton(DialogInterface.BUTTON_POSITIVE));
        idleUntil(() -> toast() != null);
        assertEquals("Something went wrong, please try again", toast());
    }
}
