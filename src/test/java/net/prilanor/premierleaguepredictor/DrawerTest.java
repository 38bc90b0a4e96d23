/*
 * Drives the action bar and the two drawers of a signed-in screen. The right drawer must show the
 * stored name, email and statistics. Each left row must open its screen or act in place. Logout
 * must clear the stored user and the Facebook session, with or without an active session, and
 * return to MainActivity showing the login button.
 */
package net.prilanor.premierleaguepredictor;

import static net.prilanor.premierleaguepredictor.TestHost.*;
import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.support.v4.widget.DrawerLayout;
import android.view.View;
import android.widget.ListView;

import com.facebook.AccessToken;
import com.facebook.AccessTokenSource;
import com.facebook.Session;

import java.util.Arrays;
import java.util.Date;

import net.prilanor.premierleaguepredictor.activities.ContactUsActivity;
import net.prilanor.premierleaguepredictor.activities.MainActivity;
import net.prilanor.premierleaguepredictor.activities.PredictionsActivity;
import net.prilanor.premierleaguepredictor.activities.TableActivity;
import net.prilanor.premierleaguepredictor.activities.Top20UsersActivity;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

/** Jobs 18 and 19: the action bar, both drawers, and logout. */
@RunWith(RobolectricTestRunner.class)
public class DrawerTest {

    private Top20UsersActivity screen;
    private DrawerLayout drawers;
    private View left, right;

    @Before
    public void setUp() throws Exception {
        boot();
        signIn("10001", "Ann Lee", "ann@example.com");
        // These statistics are set before launch so that the right drawer shows known values.
        user().setPoints("7");
        user().setAccuracy("50%");
        user().setPredictions("4");
        screen = launch(Top20UsersActivity.class);
        drawers = (DrawerLayout) screen.findViewById(R.id.drawer_layout);
        left = screen.findViewById(R.id.left_drawer);
        right = screen.findViewById(R.id.right_drawer);
    }

    /**
     * After each click, slide(drawers) runs before any drawer state is checked.
     */
    private void tap(int id) {
        click(screen.findViewById(id));
        slide(drawers);
    }

    @Test
    public void actionBarOpensOneDrawerAtATime() {
        tap(R.id.menu);
        assertTrue(drawers.isDrawerOpen(left));
        // The profile image opens the right drawer and must close the left one, so at most one
        // drawer is open at a time.
        tap(R.id.profileImage);
        assertTrue(drawers.isDrawerOpen(right));
        assertFalse(drawers.isDrawerOpen(left));
        tap(R.id.profileImage);
        assertFalse(drawers.isDrawerOpen(right));
        // Tapping the menu twice opens the left drawer and then closes it again.
        tap(R.id.menu);
        tap(R.id.menu);
        assertFalse(drawers.isDrawerOpen(left));

        assertEquals("Ann Lee", text(right, R.id.text_name));
        assertEquals("ann@example.com", text(right, R.id.text_email));
        assertEquals("7", text(right, R.id.text_points));
        assertEquals("50%", text(right, R.id.text_accuracy));
        assertEquals("4", text(right, R.id.text_predictions));
    }

    @Test
    public void leftRowsOpenTheirScreens() {
        ListView rows = (ListView) left;
        assertEquals(app().getString(R.string.reset_statistics), text(row(rows, 3), R.id.text_name));
        // Rows 0, 1 and 4 start the listed screens. Rows 2 and 3 start no activity, which the null
        // entries express.
        Class<?>[] screens = {PredictionsActivity.class, TableActivity.class, null, null, ContactUsActivity.class};
        tap(R.id.menu);
        for (int i = 0; i < 5; i++) {
            rows.performItemClick(row(rows, i), i, i);
            Intent next = shadowOf(screen).getNextStartedActivity();
            // The names are compared null-safely, so a row that starts nothing matches a null
            // entry.
            assertEquals(screens[i] == null ? null : screens[i].getName(), next == null ? null : next.getComponent().getClassName());
        }
        // After the five clicks, a dialog has appeared and the screen is finishing.
        assertNotNull(ShadowDialog.getLatestDialog());
        assertTrue(screen.isFinishing());
        slide(drawers);
        assertFalse(drawers.isDrawerOpen(left));
    }

    /**
     * Confirms the logout dialog and then checks that both the stored user and the active Facebook
     * session are emptied. It also checks that MainActivity comes next, shows its login button and
     * does not move on by itself.
     */
    private void logOut() throws Exception {
        click(screen.findViewById(R.id.logout));
        AlertDialog dialog = (AlertDialog) ShadowDialog.getLatestDialog();
        assertEquals(app().getString(R.string.are_you_sure_logout), shadowOf(dialog).getMessage().toString());
        click(dialog.getButton(DialogInterface.BUTTON_POSITIVE));
        assertFalse(user().isUserCreated());
        assertEquals("", user().getFacebookId());
        assertTrue(Session.getActiveSession().isClosed());
        assertEquals("", Session.getActiveSession().getAccessToken());
        MainActivity main = (MainActivity) next(screen);
        assertEquals(View.VISIBLE, main.findViewById(R.id.fb_button_login).getVisibility());
        // A null here means MainActivity started no further screen, because nobody is signed in.
        assertNull(started(main));
    }

    @Test
    public void logoutClosesTheOpenSession() throws Exception {
        // This opens a session with a token valid for one hour, so logout has a live session to
        // close.
        Session.openActiveSessionWithAccessToken(app(), AccessToken.createFromExistingAccessToken("token-1",
                new Date(System.currentTimeMillis() + 3600000), new Date(), AccessTokenSource.FACEBOOK_APPLICATION_WEB,
                Arrays.asList("public_profile")), null);
        logOut();
    }

    @Test
    public void logoutWithoutSessionClearsAll() throws Exception {
        // With no session at all, the same checks still require a closed active session with an
        // empty token afterwards.
        Session.setActiveSession(null);
        logOut();
    }
}
