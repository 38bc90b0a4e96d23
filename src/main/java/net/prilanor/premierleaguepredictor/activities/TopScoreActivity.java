/*
 * Shows the top scorers with the same flow as the top users screen. It sets the layout, binds the
 * list and the inherited drawer fields, fills the right drawer from the PLPUser singleton, then
 * requests the players from PLPHTTPClient. The request is made only when Utils reports the device
 * online, and the player list is filled only from the success callback. Errors and offline starts
 * leave the list empty without telling the user.
 */
package net.prilanor.premierleaguepredictor.activities;

import android.graphics.Bitmap;
import android.os.Bundle;
import android.support.v4.widget.DrawerLayout;
import android.view.View;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.assist.FailReason;
import com.nostra13.universalimageloader.core.listener.ImageLoadingListener;

import java.util.ArrayList;

import net.prilanor.premierleaguepredictor.R;
import net.prilanor.premierleaguepredictor.Utils;
import net.prilanor.premierleaguepredictor.adapters.LeftMenuAdapter;
import net.prilanor.premierleaguepredictor.adapters.TopScoreListViewAdapter;
import net.prilanor.premierleaguepredictor.models.PLPUser;
import net.prilanor.premierleaguepredictor.models.Player;
import net.prilanor.premierleaguepredictor.network.PLPHTTPClient;
import net.prilanor.premierleaguepredictor.network.callback.OperationCallback;
import net.prilanor.premierleaguepredictor.network.callback.error.APIError;

public class TopScoreActivity extends PLPBaseActivity {

    /**
     * Assigned before initDrawers and the request, so it is set by the time the success callback
     * uses it.
     */
    private ListView listViewTopScore;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // Has to come before every findViewById lookup in this class, including those in
        // initDrawers.
        setContentView(R.layout.activity_top_score);
        title.setText(R.string.top_score);
        listViewTopScore = (ListView) findViewById(R.id.list_top_score);
        initDrawers();
        getTopScore();
    }

    /**
     * Fills drawerLayout, drawerLeftListView and drawerRightProfile, which are declared in
     * PLPBaseActivity. It then copies the current user's name, email, points, accuracy and
     * prediction count into the right drawer. Each value is read through PLPUser.getInstance(this)
     * at call time, so the drawer shows what the singleton held when the screen was created.
     */
    private void initDrawers() {
        drawerLayout = (DrawerLayout) findViewById(R.id.drawer_layout);

        findViewById(R.id.logout).setOnClickListener(new LogoutClickListener());

        drawerLeftListView = (ListView) findViewById(R.id.left_drawer); // init listView after find view
        drawerLeftListView.setAdapter(new LeftMenuAdapter(this));
        drawerLeftListView.setOnItemClickListener(onItemClickListenerLeftMenu);

        drawerRightProfile = (RelativeLayout) findViewById(R.id.right_drawer);
        final ImageView imageViewProfile = (ImageView) findViewById(R.id.image_profile);
        DisplayImageOptions options = new DisplayImageOptions.Builder().cacheInMemory(true)
                .cacheOnDisc(true).build();
        // Loads the user's Facebook profile picture at 280 by 280 asynchronously with memory and
        // disc caching, and the listener decides what gets shown.
        ImageLoader.getInstance().loadImage("http://graph.facebook.com/" + PLPUser.getInstance(this).getFacebookId() + "/picture?height=280&width=280", options, new ImageLoadingListener() {
            @Override
            public void onLoadingStarted(String imageUri, View view) {

            }

            @Override
            public void onLoadingFailed(String imageUri, View view, FailReason failReason) {

            }

            @Override
            public void onLoadingComplete(String imageUri, View view, Bitmap loadedImage) {
                // Only a successful load changes the image, after it is cropped to a circle.
                // Start, failure and cancellation do nothing.
                imageViewProfile.setImageBitmap(Utils.getCircleBitmap(loadedImage));
            }

            @Override
            public void onLoadingCancelled(String imageUri, View view) {

            }
        });
        TextView textViewName = (TextView) findViewById(R.id.text_name);
        textViewName.setText(PLPUser.getInstance(this).getName());
        TextView textViewEmail = (TextView) findViewById(R.id.text_email);
        textViewEmail.setText(PLPUser.getInstance(this).getEmail());
        TextView textViewPoints = (TextView) findViewById(R.id.text_points);
        textViewPoints.setText(PLPUser.getInstance(this).getPoints());
        TextView textViewAccuracy = (TextView) findViewById(R.id.text_accuracy);
        textViewAccuracy.setText(PLPUser.getInstance(this).getAccuracy());
        TextView textViewPredictions = (TextView) findViewById(R.id.text_predictions);
        textViewPredictions.setText(PLPUser.getInstance(this).getPredictions());
    }

    private void getTopScore() {
        // Offline means no request at all and no message, so the list simply stays empty.
        if (Utils.isOnlineActivity(this)) {
            PLPHTTPClient.getInstance().getTopScore(this, new OperationCallback<ArrayList<Player>>() {
                @Override
                protected void onCompleted(ArrayList<Player> result) {
                    // Binds the players in the order they arrived.
                    listViewTopScore.setAdapter(new TopScoreListViewAdapter(TopScoreActivity.this, result));
                }

                @Override
                protected void onError(Exception ex) {

                }

                @Override
                protected void onJsonErrors(ArrayList<APIError> apiErrors) {

                }
            });
        }
    }

    /**
     * Nothing on this screen reacts to a statistics reset.
     */
    @Override
    public void onStaticsReset() {

    }
}
