/*
 * Drives the menu screen under Robolectric against the host's league server. Each test starts from
 * a user who already has an account from signIn, then launches MenuActivity, whose own login must
 * be answered before any test runs. The tests click the menu's buttons and read the screens,
 * toasts or dialogs those clicks lead to. TestHost's idle helpers pump the main looper so that
 * server answers, which arrive on other threads, are delivered.
 */
package net.prilanor.premierleaguepredictor;

import static net.prilanor.premierleaguepredictor.TestHost.*;
import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.net.ConnectivityManager;
import android.view.View;
import android.widget.ListView;

import net.prilanor.premierleaguepredictor.activities.ContactUsActivity;
import net.prilanor.premierleaguepredictor.activities.MenuActivity;
import net.prilanor.premierleaguepredictor.activities.PredictionsActivity;
import net.prilanor.premierleaguepredictor.activities.TableActivity;
import net.prilanor.premierleaguepredictor.activities.Top20UsersActivity;
import net.prilanor.premierleaguepredictor.activities.TopScoreActivity;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

/** Jobs 7, 8, 9 (from the menu) and 16: the menu's login, profile and buttons. */
@RunWith(RobolectricTestRunner.class)
public class MenuTest {

    private MenuActivity menu;

    @Before
    public void setUp() throws Exception {
        boot();
        signIn("10001", "Ann Lee", "ann@example.com");
        // Saved so the assertion below can show that the menu logs in again: signIn already gave
        // the user a token, and the menu's login must replace it.
        String firstToken = user().getToken();
        menu = launch(MenuActivity.class);
        // The profile's points stay empty until the menu's login answer is handled, so a non-empty
        // value marks that the answer has been stored.
        idleUntil(() -> !user().getPoints().isEmpty());
        assertNotEquals(firstToken, user().getToken());
    }

    @Test
    public void loginRefreshesTokenAndStoresProfile() {
        assertEquals("1", user().getId());
        assertEquals("Ann Lee", user().getName());
        assertEquals("10001", user().getFacebookId());
        assertEquals("ann@example.com", user().getEmail());
        // Counts come back as strings; a new account starts at zero, and its accuracy carries the
        // percent sign.
        assertEquals("0", user().getPoints());
        assertEquals("0", user().getPredictions());
        assertEquals("0%", user().getAccuracy());
    }

    @Test
    public void buttonsOpenTheirScreens() {
        int[] buttons = {R.id.ll_button_fixtures, R.id.ll_button_table, R.id.ll_button_top_20_users,
                R.id.ll_button_top_score, R.id.ll_button_contact_us};
        Class<?>[] screens = {PredictionsActivity.class, TableActivity.class, Top20UsersActivity.class,
                TopScoreActivity.class, ContactUsActivity.class};
        // The two arrays are paired by index. getNextStartedActivity removes the intent it
        // returns, so each turn reads only the screen its own click started.
        for (int i = 0; i < buttons.length; i++) {
            click(menu.findViewById(buttons[i]));
            assertEquals(screens[i].getName(), shadowOf(menu).getNextStartedActivity().getComponent().getClassName());
        }
    }

    @Test
    public void offlineButtonsTellTheUserAndOpenNothing() {
        ConnectivityManager connectivity = (ConnectivityManager) app().getSystemService(Context.CONNECTIVITY_SERVICE);
        // With no active network, the device counts as offline for the app's connectivity check.
        shadowOf(connectivity).setActiveNetworkInfo(null);
        click(menu.findViewById(R.id.ll_button_table));
        click(menu.findViewById(R.id.ll_button_top_score));
        // started peeks without removing, so null means neither click started an activity.
        assertNull(started(menu));
        assertEquals(app().getString(R.string.no_internet_connection), toast());
    }

    @Test
    public void topScoreButtonListsRankedScorers() throws Exception {
        click(menu.findViewById(R.id.ll_button_top_score));
        TopScoreActivity topScore = (TopScoreActivity) next(menu);
        ListView list = (ListView) topScore.findViewById(R.id.list_top_score);
        // The scorers arrive from the server after launch, and the adapter stays null until then.
        idleUntil(() -> list.getAdapter() != null);
        assertEquals(6, list.getAdapter().getCount());
        View first = row(list, 0);
        assertEquals("1", text(first, R.id.text_position));
        assertEquals("Alexis Sanchez", text(first, R.id.text_player));
        assertEquals("Arsenal", text(first, R.id.text_team));
        assertEquals("9", text(first, R.id.text_goals));
        assertEquals("Romelu Lukaku", text(row(list, 5), R.id.text_player));
    }

    @Test
    public void resetAsksThenResetsAtTheServer() throws Exception {
        click(menu.findViewById(R.id.reset_predictions));
        AlertDialog dialog = (AlertDialog) ShadowDialog.getLatestDialog();
        assertEquals(app().getString(R.string.reset_predictions), shadowOf(dialog).getMessage().toString());
        // The reset reaches the server only through the positive button; the toast appears once
        // its answer is handled.
        click(dialog.getButton(DialogInterface.BUTTON_POSITIVE));
        idleUntil(() -> app().getString(R.string.statistics_reset).equals(toast()));
    }
}
