/*
 * Checks how the HTTP client reports failures. An expired token must reach onJsonErrors with the
 * server's own code and message. A refused statistics reset must show the generic failure toast.
 * Plain-text 502 answers from four endpoints must reach onError. The last test points those
 * endpoints at a stub that answers with plain text, and it removes the stub afterwards.
 */
package net.prilanor.premierleaguepredictor;

import static net.prilanor.premierleaguepredictor.TestHost.*;
import static org.junit.Assert.*;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.widget.ListView;

import com.sun.net.httpserver.HttpServer;

import java.lang.reflect.Field;
import java.util.ArrayList;

import net.prilanor.premierleaguepredictor.activities.MainActivity;
import net.prilanor.premierleaguepredictor.activities.MenuActivity;
import net.prilanor.premierleaguepredictor.activities.Top20UsersActivity;
import net.prilanor.premierleaguepredictor.host.LeagueServer;
import net.prilanor.premierleaguepredictor.models.Prediction;
import net.prilanor.premierleaguepredictor.models.User;
import net.prilanor.premierleaguepredictor.network.PLPHTTPClient;
import net.prilanor.premierleaguepredictor.network.callback.OperationCallback;
import net.prilanor.premierleaguepredictor.network.callback.VoidOperationCallback;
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
        // The token is spoiled after sign-in, so the server rejects the request instead of
        // answering with users.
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
                // The null marker makes received non-empty even if the error list is empty. That
                // lets the wait end, and the size check then shows how many real errors came.
                received.add(null);
            }
        });
        idleUntil(() -> !received.isEmpty());
        // A size of 2 means exactly one server error plus the marker.
        assertEquals(2, received.size());
        assertEquals("401", received.get(0).getCode());
        assertEquals("Invalid token", received.get(0).getMessage());
        // No adapter means the screen showed no list for the rejected call.
        assertNull(((ListView) screen.findViewById(R.id.list_top_20_users)).getAdapter());
    }

    @Test
    public void refusedResetIsNotReportedAsDone() throws Exception {
        ListView rows = (ListView) screen.findViewById(R.id.left_drawer);
        // Row 3 of the left drawer is the reset-statistics row, as DrawerTest checks. Its
        // confirmation dialog is accepted next.
        rows.performItemClick(row(rows, 3), 3, 3);
        click(((AlertDialog) ShadowDialog.getLatestDialog()).getButton(DialogInterface.BUTTON_POSITIVE));
        idleUntil(() -> toast() != null);
        // With the spoiled token the reset is refused, and the toast must report failure rather
        // than success.
        assertEquals("Something went wrong, please try again", toast());
    }

    @Test
    @SuppressWarnings({"rawtypes", "unchecked"})
    public void plainTextFailuresReachOnError() throws Exception {
        MainActivity main = launch(MainActivity.class);
        MenuActivity menu = launch(MenuActivity.class);
        final ArrayList<Exception> failures = new ArrayList<>();
        // One raw callback serves three endpoints whose result types differ, which is why the
        // unchecked warnings are suppressed.
        OperationCallback failing = new OperationCallback() {
            @Override
            protected void onCompleted(Object result) {
                fail("completed through a bad gateway");
            }

            @Override
            protected void onError(Exception e) {
                failures.add(e);
            }

            @Override
            protected void onJsonErrors(ArrayList errors) {
                fail("JSON errors from a plain text answer");
            }
        };
        String[] endpoints = {"createUser", "userLogin", "getResults", "postPrediction"};
        // Reflection reaches the private static HttpServer inside LeagueServer, so stub handlers
        // can be put on the running server.
        Field field = LeagueServer.class.getDeclaredField("server");
        field.setAccessible(true);
        HttpServer server = (HttpServer) field.get(null);
        // HttpServer routes each request to the context with the longest matching path prefix, so
        // these exact paths answer ahead of any shorter registered context.
        for (String endpoint : endpoints)
            server.createContext("/api/" + endpoint, exchange -> {
                byte[] body = "Bad Gateway".getBytes();
                // The 502 status comes with a body that is not JSON, so the client must treat it
                // as an exception rather than as JSON errors.
                exchange.sendResponseHeaders(502, body.length);
                exchange.getResponseBody().write(body);
                exchange.close();
            });
        // The finally block removes the stubs even if the wait fails, because the server is static
        // and later tests still need the real handlers.
        try {
            PLPHTTPClient.getInstance().createUser("1", main, failing);
            PLPHTTPClient.getInstance().loginUser("1", menu, failing);
            PLPHTTPClient.getInstance().getFixturesResults(screen, "", failing);
            PLPHTTPClient.getInstance().postPredictions(new ArrayList<Prediction>(), screen, new VoidOperationCallback() {
                @Override
                protected void onCompleted() {
                    fail("completed through a bad gateway");
                }

                @Override
                protected void onError(Exception e) {
                    failures.add(e);
                }

                @Override
                protected void onJsonErrors(ArrayList<APIError> errors) {
                    fail("JSON errors from a plain text answer");
                }
            });
            // Four failures means three through the shared callback plus one through the void
            // callback.
            idleUntil(() -> failures.size() == 4);
        } finally {
            for (String endpoint : endpoints)
                server.removeContext("/api/" + endpoint);
        }
    }
}
