/*
 * Checks the three league tables and the top users against a local league server. Predictions are
 * posted through the app's own client under two signed-in users, and the screens are then
 * relaunched and their rows read as text. A fixture's result is played on the server to check the
 * ranking. The tests also check that a recreated table screen fills every tab it shows, and that a
 * recycled row swaps the old picture for the placeholder and a new image address.
 */
package net.prilanor.premierleaguepredictor;

import static net.prilanor.premierleaguepredictor.TestHost.*;
import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.support.v4.view.ViewPager;
import android.graphics.Bitmap;
import android.view.View;
import android.widget.ImageView;
import android.widget.ListView;

import com.nostra13.universalimageloader.core.ImageLoader;

import java.util.ArrayList;

import net.prilanor.premierleaguepredictor.activities.PLPBaseActivity;
import net.prilanor.premierleaguepredictor.activities.TableActivity;
import net.prilanor.premierleaguepredictor.activities.Top20UsersActivity;
import net.prilanor.premierleaguepredictor.adapters.MainFragmentsAdapter;
import net.prilanor.premierleaguepredictor.host.LeagueServer;
import net.prilanor.premierleaguepredictor.models.Prediction;
import net.prilanor.premierleaguepredictor.network.PLPHTTPClient;
import net.prilanor.premierleaguepredictor.network.callback.VoidOperationCallback;
import net.prilanor.premierleaguepredictor.network.callback.error.APIError;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;

/** Jobs 14 and 15: the live, my and world tables, and the top users. */
@RunWith(RobolectricTestRunner.class)
public class LeagueScreensTest {

    @Before
    public void setUp() throws Exception {
        boot();
    }

    /** Posts one prediction of fixture 13 (Arsenal at home to Chelsea) through the app's client. */
    private static void predict(PLPBaseActivity owner, String home, String away) throws InterruptedException {
        Prediction prediction = new Prediction();
        prediction.setId("13");
        prediction.setHomeId("1");
        prediction.setAwayId("2");
        prediction.setMyPredictionHome(home);
        prediction.setMyPredictionAway(away);
        // A one-element array lets the anonymous callback set the flag.
        final boolean[] done = {false};
        PLPHTTPClient.getInstance().postPrediction(prediction, owner, new VoidOperationCallback() {
            @Override
            protected void onCompleted() {
                done[0] = true;
            }

            @Override
            protected void onError(Exception e) {
            }

            @Override
            protected void onJsonErrors(ArrayList<APIError> errors) {
            }
        });
        // Only success ends this wait, because both failure hooks leave done false.
        idleUntil(() -> done[0]);
    }

    private static ListView[] tables() throws InterruptedException {
        TableActivity screen = launch(TableActivity.class);
        MainFragmentsAdapter pages = (MainFragmentsAdapter) ((ViewPager) screen.findViewById(R.id.pager)).getAdapter();
        ListView[] tables = new ListView[3];
        for (int i = 0; i < 3; i++)
            tables[i] = (ListView) pages.getItem(i).getView().findViewById(R.id.list_table);
        // The helper waits until the third table has an adapter before any table is read.
        idleUntil(() -> tables[2].getAdapter() != null);
        return tables;
    }

    /**
     * Builds the row's position followed by each requested column, separated by single spaces.
     */
    private static String line(ListView table, int position, int... columns) {
        View row = row(table, position);
        StringBuilder text = new StringBuilder(text(row, R.id.text_position));
        for (int column : columns)
            text.append(' ').append(text(row, column));
        return text.toString();
    }

    private static final int[] COLUMNS = {R.id.text_team, R.id.text_gp, R.id.text_w, R.id.text_d, R.id.text_l,
            R.id.text_gf, R.id.text_ga, R.id.text_gd, R.id.text_pts};

    @Test
    public void tablesShowLiveResultsAndMyAndEveryonesPredictions() throws Exception {
        signIn("10001", "Ann Lee", "ann@example.com");
        ListView[] before = tables();
        // In the first table the row reads 4 games as 2, 2 and 0, then 8 and 4 with a difference
        // of 4 (8-4), then 8 points (2*3+2). The Chelsea row reads -7 = 1-8 and 1 point (0*3+1).
        assertEquals("1 LIV 4 2 2 0 8 4 4 8", line(before[0], 0, COLUMNS));
        assertEquals("6 CHE 4 0 1 3 1 8 -7 1", line(before[0], 5, COLUMNS));
        // The second table has no predictions yet, so Arsenal's row is all zeros.
        assertEquals("1 ARS 0 0 0 0 0 0 0 0", line(before[1], 0, COLUMNS));
        assertTrue(loading(row(before[0], 0), R.id.image_logo).startsWith("http://league-service.example/img/liv.png"));

        // Ann predicts 0-3 and Bo predicts 1-1 for fixture 13, so the two users' tables differ.
        predict((PLPBaseActivity) before[0].getContext(), "0", "3");
        signIn("10002", "Bo Chen", "bo@example.com");
        predict((PLPBaseActivity) before[0].getContext(), "1", "1");
        ListView[] after = tables();
        assertEquals("1 LIV 4 2 2 0 8 4 4 8", line(after[0], 0, COLUMNS));
        // With Bo signed in, the second table reflects his 1-1: 1 game, 1 draw, goals 1 and 1,
        // difference 0, and 1 point. The first table is unchanged.
        assertEquals("1 ARS 1 0 1 0 1 1 0 1", line(after[1], 0, COLUMNS));
        // The third table places Chelsea first with one game won 2-1 for 3 points, and Arsenal
        // sixth having lost it 1-2, a difference of -1.
        assertEquals("1 CHE 1 1 0 0 2 1 1 3", line(after[2], 0, COLUMNS));
        assertEquals("6 ARS 1 0 0 1 1 2 -1 0", line(after[2], 5, COLUMNS));
    }

    /** The address that the image loader is loading into the row's image view, or null. */
    private static String loading(View row, int image) {
        return ImageLoader.getInstance().getLoadingUriForView((ImageView) row.findViewById(image));
    }

    @Test
    public void recreatedTableScreenFillsTheTabsItShows() throws Exception {
        signIn("10001", "Ann Lee", "ann@example.com");
        // setup then recreate drives the activity through a destroy and rebuild, as a rotation
        // would.
        ActivityController<TableActivity> controller = Robolectric.buildActivity(TableActivity.class).setup();
        controller.recreate();
        ViewPager pager = (ViewPager) controller.get().findViewById(R.id.pager);
        // All three tabs must fill. This depends on the adapter's list holding the restored
        // fragments rather than the fragments first given to it.
        idleUntil(() -> filled(pager, R.id.list_table) == 3);
    }

    @Test
    public void topUsersAreRankedByPoints() throws Exception {
        signIn("10001", "Ann Lee", "ann@example.com");
        Top20UsersActivity screen = launch(Top20UsersActivity.class);
        // Ann predicts 1-0 and Bo predicts 0-2, and then fixture 13 is played as 1-0.
        predict(screen, "1", "0");
        signIn("10002", "Bo Chen", "bo@example.com");
        predict(screen, "0", "2");
        LeagueServer.play("13", 1, 0);
        ListView list = (ListView) launch(Top20UsersActivity.class).findViewById(R.id.list_top_20_users);
        idleUntil(() -> list.getAdapter() != null);
        assertEquals(2, list.getAdapter().getCount());
        int[] columns = {R.id.text_name, R.id.text_points, R.id.text_accuracy, R.id.text_predictions};
        // Ann's exact score earns 3 points and 100% accuracy from her 1 prediction. Bo's wrong
        // result earns 0 points and 0%, so he ranks second.
        assertEquals("1 Ann Lee 3 100% 1", line(list, 0, columns));
        assertEquals("2 Bo Chen 0 0% 1", line(list, 1, columns));
        View reused = row(list, 0);
        ImageView picture = (ImageView) reused.findViewById(R.id.image_user);
        // A bitmap is put on row 0's picture so that reusing the row shows whether the old image
        // is cleared.
        picture.setImageBitmap(Bitmap.createBitmap(40, 40, Bitmap.Config.ARGB_8888));
        // Row 0's view is passed back as the recycled view for position 1, as the list does when
        // scrolling.
        list.getAdapter().getView(1, reused, list);
        assertTrue(loading(reused, R.id.image_user).startsWith("http://graph.facebook.com/10002/picture"));
        // After rebinding, the placeholder is showing while Bo's picture loads, so no trace of the
        // earlier bitmap remains.
        assertEquals(R.drawable.ic_profile, shadowOf(picture.getDrawable()).getCreatedFromResId());
    }
}
