/*
 * Drives the predictions screen, a ViewPager of results, my predictions and world predictions,
 * against the host's league server for a user signed in by setUp. open builds the activity and
 * keeps each page's root view, and the helpers read lists from those kept views, so a test that
 * changes server data calls open again to see the change. predict types into a freshly built row
 * of my predictions, and post submits and waits for the table screen. The assertions then read
 * rows built straight from the adapters.
 */
package net.prilanor.premierleaguepredictor;

import static net.prilanor.premierleaguepredictor.TestHost.*;
import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.DialogInterface;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.widget.AbsListView;
import android.widget.EditText;
import android.widget.HeaderViewListAdapter;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.Spinner;

import com.handmark.pulltorefresh.library.PullToRefreshListView;

import net.prilanor.premierleaguepredictor.activities.PredictionsActivity;
import net.prilanor.premierleaguepredictor.activities.TableActivity;
import net.prilanor.premierleaguepredictor.adapters.MainFragmentsAdapter;
import net.prilanor.premierleaguepredictor.adapters.PredictionsListViewAdapter;
import net.prilanor.premierleaguepredictor.host.LeagueServer;
import net.prilanor.premierleaguepredictor.models.Prediction;
import net.prilanor.premierleaguepredictor.models.Team;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;

/** Jobs 10 to 13, and 9 from the drawer: teams, results, my and world predictions. */
@RunWith(RobolectricTestRunner.class)
public class PredictionsTest {

    /**
     * Kept so tests can recreate or destroy this same activity.
     */
    private ActivityController<PredictionsActivity> controller;
    private PredictionsActivity screen;
    /**
     * Root views of the pages at positions 0, 1 and 2; each call to open replaces them.
     */
    private View results, mine, world;

    @Before
    public void setUp() throws Exception {
        boot();
        signIn("10001", "Ann Lee", "ann@example.com");
        open();
    }

    private void open() throws InterruptedException {
        controller = Robolectric.buildActivity(PredictionsActivity.class).setup();
        screen = controller.get();
        MainFragmentsAdapter pages = (MainFragmentsAdapter) ((ViewPager) screen.findViewById(R.id.pager)).getAdapter();
        results = pages.getItem(0).getView();
        mine = pages.getItem(1).getView();
        world = pages.getItem(2).getView();
        // The adapters are set only when the server's lists arrive. predictions returns null while
        // a page's list has no adapter, which keeps this condition false until all three lists are
        // filled.
        idleUntil(() -> resultList().getAdapter() != null && predictions(mine) != null && predictions(world) != null);
    }

    private ListView resultList() {
        return (ListView) results.findViewById(R.id.list_results);
    }

    private static ListView predictionList(View page) {
        return ((PullToRefreshListView) page.findViewById(R.id.list_predictions)).getRefreshableView();
    }

    private static PredictionsListViewAdapter predictions(View page) {
        ListAdapter adapter = predictionList(page).getAdapter();
        // PullToRefreshListView may give the list a HeaderViewListAdapter that wraps the app's
        // adapter; unwrapping it yields the PredictionsListViewAdapter in either case.
        return (PredictionsListViewAdapter) (adapter instanceof HeaderViewListAdapter
                ? ((HeaderViewListAdapter) adapter).getWrappedAdapter() : adapter);
    }

    private static View fixture(View page, int position) {
        // A null convert view makes the adapter build a new row bound to the item, so the row
        // reflects the item's current state.
        return predictions(page).getView(position, null, predictionList(page));
    }

    /** Types scores into my predictions' row and gives back its fixture. */
    private Prediction predict(int position, String home, String away) {
        // The row is built off screen, not taken from the visible list; the tests that reopen the
        // screen after post check that the typed scores were sent.
        View row = fixture(mine, position);
        ((EditText) row.findViewById(R.id.edit_bill_left)).setText(home);
        ((EditText) row.findViewById(R.id.edit_bill_right)).setText(away);
        return predictions(mine).getItem(position);
    }

    private void post() throws InterruptedException {
        click(mine.findViewById(R.id.button_predict));
        // A successful post opens the table screen, so that start is the sign that the server
        // answered.
        idleUntil(() -> TableActivity.class.getName().equals(started(screen)));
        assertEquals(app().getString(R.string.prediction_submitted), toast());
        assertTrue(screen.isFinishing());
    }

    @Test
    public void everyTabGetsTheTeamsOfTheLiveTable() {
        MainFragmentsAdapter pages = (MainFragmentsAdapter) ((ViewPager) screen.findViewById(R.id.pager)).getAdapter();
        String[] titles = {app().getString(R.string.results), app().getString(R.string.my_predictions),
                app().getString(R.string.world_predictions)};
        for (int i = 0; i < 3; i++) {
            assertEquals(titles[i], pages.getPageTitle(i));
            Spinner spinner = (Spinner) pages.getItem(i).getView().findViewById(R.id.spinner_team);
            // Every page's team spinner holds the same six teams, and the first of them is
            // selected.
            assertEquals(6, spinner.getAdapter().getCount());
            assertEquals("Liverpool", ((Team) spinner.getAdapter().getItem(0)).getName());
            assertEquals("Liverpool", text(spinner.getSelectedView(), android.R.id.text1));
        }
    }

    @Test
    public void recreatedScreenFillsTheTabsItShows() throws Exception {
        // Recreation rebuilds the fragments, so the views kept by open are stale here; the new
        // pager's children are counted instead.
        controller.recreate();
        ViewPager pager = (ViewPager) controller.get().findViewById(R.id.pager);
        idleUntil(() -> filled(pager, R.id.spinner_team) == 3);
    }

    @Test
    public void myPredictionsPageOnAsTheEndIsReached() throws Exception {
        assertEquals(5, predictions(mine).getCount());
        for (int i = 0; i < 5; i++)
            assertTrue(predictions(mine).getItem(i).getHomeShort().equals("LIV") || predictions(mine).getItem(i).getAwayShort().equals("LIV"));
        PullToRefreshListView list = (PullToRefreshListView) mine.findViewById(R.id.list_predictions);
        ListView rows = list.getRefreshableView();
        // Simulates a scroll in which every row from row 0 is visible, followed by the idle state,
        // so the list's end-reached handling runs and the list grows from five to six.
        list.onScroll(rows, 0, rows.getAdapter().getCount(), rows.getAdapter().getCount());
        list.onScrollStateChanged(rows, AbsListView.OnScrollListener.SCROLL_STATE_IDLE);
        idleUntil(() -> predictions(mine).getCount() == 6);
    }

    @Test
    public void onlyFullScoresArePostedAndWorldShowsThem() throws Exception {
        Prediction both = predict(0, "2", "1");
        // Only the home score is set, so this fixture must not be sent; after reopening, its row
        // stays blank on both pages.
        predict(1, "3", "");
        post();
        open();
        assertEquals("2", text(fixture(mine, 0), R.id.edit_bill_left));
        assertEquals("1", text(fixture(mine, 0), R.id.edit_bill_right));
        assertEquals("", text(fixture(mine, 1), R.id.edit_bill_left));
        View worldRow = fixture(world, 0);
        assertEquals(both.getId(), predictions(world).getItem(0).getId());
        assertEquals("2", text(worldRow, R.id.edit_bill_left));
        // World predictions show the stored score but do not allow editing.
        assertFalse(worldRow.findViewById(R.id.edit_bill_left).isEnabled());
        assertEquals("", text(fixture(world, 1), R.id.edit_bill_left));
    }

    @Test
    public void leavingBeforeThePostIsAnsweredKeepsThePredictions() throws Exception {
        predict(0, "2", "1");
        click(mine.findViewById(R.id.button_predict));
        Dialog progress = ShadowDialog.getLatestDialog();
        assertTrue(progress.isShowing());
        // Destroys the activity while the post is in flight; the wait below shows that the
        // progress dialog is still dismissed, and the reopened screen shows that the prediction
        // was kept.
        controller.pause().stop().destroy();
        idleUntil(() -> !progress.isShowing());
        open();
        assertEquals("2", text(fixture(mine, 0), R.id.edit_bill_left));
    }

    @Test
    public void resultsShowScoresUnderDatesColouredByMyPrediction() throws Exception {
        Prediction right = predict(0, "2", "1");
        Prediction wrong = predict(1, "0", "0");
        post();
        // The server plays both fixtures: right was predicted 2-1 and ends 3-0, both home wins;
        // wrong was predicted 0-0 and ends 1-2, an away win.
        LeagueServer.play(right.getId(), 3, 0);
        LeagueServer.play(wrong.getId(), 1, 2);
        open();
        ListView list = resultList();
        assertEquals(6, list.getAdapter().getCount());
        View first = row(list, 0);
        assertEquals("Sun 17 Aug 2014", text(((RelativeLayout) first.findViewById(R.id.rl_for_date)).getChildAt(0), R.id.text_date));
        // Row 0 keeps the plain border; rows 4 and 5 are expected to be the two played fixtures,
        // green for right and red for wrong.
        assertEquals(R.drawable.bg_with_border_round, background(first));
        assertEquals(R.drawable.bg_with_border_round_green, background(row(list, 4)));
        assertEquals("3", text(row(list, 4), R.id.edit_bill_left));
        assertEquals(R.drawable.bg_with_border_round_red, background(row(list, 5)));
    }

    private static int background(View row) {
        // getCreatedFromResId gives the drawable resource the background was loaded from, so
        // colours are compared by resource id.
        return shadowOf(row.findViewById(R.id.edit_bill_left).getBackground()).getCreatedFromResId();
    }

    @Test
    public void resetFromTheDrawerClearsAndReloads() throws Exception {
        predict(0, "2", "1");
        post();
        open();
        assertEquals("2", text(fixture(mine, 0), R.id.edit_bill_left));
        ListView left = (ListView) screen.findViewById(R.id.left_drawer);
        // Item 3 of the drawer is expected to be the reset entry, which opens a confirm dialog.
        left.performItemClick(row(left, 3), 3, 3);
        AlertDialog dialog = (AlertDialog) ShadowDialog.getLatestDialog();
        click(dialog.getButton(DialogInterface.BUTTON_POSITIVE));
        // Both the server's toast and the reload of my predictions must happen; the row is rebuilt
        // on each check, so it reads the refreshed item.
        idleUntil(() -> app().getString(R.string.statistics_reset).equals(toast())
                && "".equals(text(fixture(mine, 0), R.id.edit_bill_left)));
    }
}
