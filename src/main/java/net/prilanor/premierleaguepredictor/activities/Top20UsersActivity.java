/*
 * Shows the top users leaderboard. onCreate sets the layout, fills the navigation drawers with the
 * signed-in user's profile, then asks the HTTP client for the ranking and binds the returned users
 * to a list. The drawer fields set here are inherited from PLPBaseActivity, and all profile data
 * comes from the PLPUser singleton. The ranking request runs only when Utils reports the device
 * online, and the list is filled only from the success callback, so errors leave it empty.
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
import net.prilanor.premierleaguepredictor.adapters.Top20UsersListViewAdapter;
import net.prilanor.premierleaguepredictor.models.PLPUser;
import net.prilanor.premierleaguepredictor.models.User;
import net.prilanor.premierleaguepredictor.network.PLPHTTPClient;
import net.prilanor.premierleaguepredictor.network.callback.OperationCallback;
import net.prilanor.premierleaguepredictor.network.callback.error.APIError;

public class Top20UsersActivity extends PLPBaseActivity {

    /**
     * Looked up in onCreate before the request starts, so the success callback can attach its
     * adapter to it.
     */
    private ListView listViewTop20Users;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Must run before any findViewById call, since the lookups here and in initDrawers search
        // this layout.
        setContentView(R.layout.activity_top_20_users);
        title.setText(R.string.top_20_users);
        initDrawers();

        listViewTop20Users = (ListView) findViewById(R.id.list_top_20_users);

        getTopUsers();

    }

    /**
     * Binds the inherited drawer fields to this layout's views and fills the right drawer from
     * PLPUser. The profile picture loads asynchronously with memory and disc caching. Only a
     * completed load is shown, cropped to a circle by Utils.getCircleBitmap, while failed or
     * cancelled loads leave the image view as the layout set it.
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
        ImageLoader.getInstance().loadImage("http://graph.facebook.com/" + PLPUser.getInstance(this).getFacebookId() + "/picture?height=280&width=280", options, new ImageLoadingListener() {
            @Override
            public void onLoadingStarted(String imageUri, View view) {
            }

            @Override
            public void onLoadingFailed(String imageUri, View view, FailReason failReason) {

            }

            @Override
            public void onLoadingComplete(String imageUri, View view, Bitmap loadedImage) {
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

    /**
     * Nothing is requested when offline. Neither error callback shows anything or retries, so in
     * all these cases the list stays without an adapter.
     */
    private void getTopUsers() {
        if (Utils.isOnlineActivity(this)) {
            PLPHTTPClient.getInstance().getTopUsers(this, new OperationCallback<ArrayList<User>>() {

                @Override
                protected void onCompleted(ArrayList<User> users) {
                    // Replaces any previous adapter with one built from the returned list, kept in
                    // the order the server sent it.
                    listViewTop20Users.setAdapter(new Top20UsersListViewAdapter(Top20UsersActivity.this, users));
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
     * Left empty, so a statistics reset changes nothing on this screen.
     */
    @Override
    public void onStaticsReset() {

    }
}
