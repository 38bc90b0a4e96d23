/*
 * Table screen with a three-tab pager: the live league table, the user's own table and a table
 * across all users, plus the base activity's drawers. On each resume it loads the three tables in
 * sequence: the live table first, then the user's table only after the live one succeeds, then the
 * world table only after that. A failure or a failed online check at any step stops the remaining
 * requests, and the fragments keep their earlier data. The order of the fragment list fixes both
 * the tab order and the indexes each callback casts to.
 */
package net.prilanor.premierleaguepredictor.activities;

import android.graphics.Bitmap;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.view.PagerTabStrip;
import android.support.v4.view.ViewPager;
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
import java.util.List;
import java.util.Vector;

import net.prilanor.premierleaguepredictor.R;
import net.prilanor.premierleaguepredictor.Utils;
import net.prilanor.premierleaguepredictor.adapters.LeftMenuAdapter;
import net.prilanor.premierleaguepredictor.adapters.MainFragmentsAdapter;
import net.prilanor.premierleaguepredictor.fragments.LiveTableFragment;
import net.prilanor.premierleaguepredictor.fragments.MyTableFragment;
import net.prilanor.premierleaguepredictor.fragments.WorldTableFragment;
import net.prilanor.premierleaguepredictor.models.PLPUser;
import net.prilanor.premierleaguepredictor.models.Team;
import net.prilanor.premierleaguepredictor.network.PLPHTTPClient;
import net.prilanor.premierleaguepredictor.network.callback.OperationCallback;
import net.prilanor.premierleaguepredictor.network.callback.error.APIError;

public class TableActivity extends PLPBaseActivity {
	private ViewPager pager;
	/**
	 * Index 0 is LiveTableFragment, 1 is MyTableFragment and 2 is WorldTableFragment; each fetch
	 * callback casts by these positions.
	 */
	List<Fragment> fragments;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		// super.onCreate must run first because it creates title and the menu listener that
		// initDrawers attaches.
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_table);
		title.setText(R.string.table);
		
		// View the drawers
		initDrawers();
		
		initPager();
	}

    /**
     * Same setup as in PredictionsActivity: assigns the drawer fields the base class reads and
     * fills the profile drawer from the stored user.
     */
    private void initDrawers() {
        drawerLayout = (DrawerLayout) findViewById(R.id.drawer_layout);
        findViewById(R.id.logout).setOnClickListener(new PLPBaseActivity.LogoutClickListener());
        drawerLeftListView = (ListView) findViewById(R.id.left_drawer);
        drawerLeftListView.setAdapter(new LeftMenuAdapter(this));
        drawerLeftListView.setOnItemClickListener(onItemClickListenerLeftMenu);

        drawerRightProfile = (RelativeLayout) findViewById(R.id.right_drawer);

        final ImageView imageViewProfile = (ImageView) findViewById(R.id.image_profile);
        DisplayImageOptions options = new DisplayImageOptions.Builder().cacheInMemory(true).cacheOnDisc(true).build();
        // Graph picture endpoint at 280 by 280 pixels, cached in memory and on disc; only a
        // completed load updates the view.
        ImageLoader.getInstance().loadImage("http://graph.facebook.com/" + PLPUser.getInstance(this).getFacebookId() + "/picture?height=280&width=280", options, new ImageLoadingListener() {
            @Override
            public void onLoadingStarted(String imageUri, View view) {

            }

            @Override
            public void onLoadingFailed(String imageUri, View view, FailReason failReason) {

            }

            @Override
            public void onLoadingComplete(String imageUri, View view, Bitmap bitmap) {
                imageViewProfile.setImageBitmap(Utils.getCircleBitmap(bitmap));
            }

            @Override
            public void onLoadingCancelled(String imageUri, View view) {

            }
        });

        ((TextView) findViewById(R.id.text_name)).setText(PLPUser.getInstance(this).getName());
        ((TextView) findViewById(R.id.text_email)).setText(PLPUser.getInstance(this).getEmail());
        ((TextView) findViewById(R.id.text_points)).setText(PLPUser.getInstance(this).getPoints());
        ((TextView) findViewById(R.id.text_accuracy)).setText(PLPUser.getInstance(this).getAccuracy());
        ((TextView) findViewById(R.id.text_predictions)).setText(PLPUser.getInstance(this).getPredictions());
    }
    
	private void initPager() {
		this.pager = (ViewPager) findViewById(R.id.pager);
		this.fragments = new Vector<Fragment>();
		fragments.add(Fragment.instantiate(this, LiveTableFragment.class.getName()));
		fragments.add(Fragment.instantiate(this, MyTableFragment.class.getName()));
		fragments.add(Fragment.instantiate(this, WorldTableFragment.class.getName()));
		String[] names = { getString(R.string.live), getString(R.string.my_table), getString(R.string.world_table)}; 
        MainFragmentsAdapter pagerAdapter = new MainFragmentsAdapter(getSupportFragmentManager(), this.fragments, names);
        this.pager.setAdapter(pagerAdapter);
        // With three pages, a limit of 2 keeps all the table fragments in memory whichever tab is
        // shown.
        this.pager.setOffscreenPageLimit(2);
        // Starts on the user's own table.
        this.pager.setCurrentItem(1);
        PagerTabStrip pagerTabStrip = (PagerTabStrip) findViewById(R.id.pager_tab_strip);
        pagerTabStrip.setBackgroundDrawable(null);
        pagerTabStrip.setDrawFullUnderline(true);
        pagerTabStrip.setTabIndicatorColor(getResources().getColor(R.color.ui_white));
        pagerTabStrip.setTextColor(getResources().getColor(R.color.ui_bg_action_bar));
	}

	@Override
	protected void onResume() {
		// Starting the chain on every resume reloads all three tables whenever the screen comes
		// back to the foreground.
		getLiveTable();
		super.onResume();
	}

	/**
	 * First link of the chain, called with true where PredictionsActivity passes false. When
	 * offline, nothing is requested and the chain never starts.
	 */
	private void getLiveTable() {
		if (Utils.isOnlineActivity(this))
			PLPHTTPClient.getInstance().getTableLive(this, true, new OperationCallback<ArrayList<Team>>() {
				@Override
				protected void onCompleted(ArrayList<Team> result) {
					((LiveTableFragment)fragments.get(0)).setLiveTable(result);
					// The user's table is requested only after the live table has arrived.
					getMyTable();
				}
				// Errors end the chain silently, so the user's and world tables are not refreshed
				// on this pass.
				@Override
				protected void onError(Exception error) {
				}
				@Override
				protected void onJsonErrors(ArrayList<APIError> errors) {
				}
			});
	}
	
	/**
	 * Each link repeats the online check, so losing the connection partway through stops the chain
	 * at that link.
	 */
	private void getMyTable() {
		if (Utils.isOnlineActivity(this))
			PLPHTTPClient.getInstance().getMyTable(this, new OperationCallback<ArrayList<Team>>() {
				@Override
				protected void onCompleted(ArrayList<Team> result) {
					((MyTableFragment)fragments.get(1)).setMyTable(result);
					// The world table is requested only after the user's table has arrived.
					getWorldTable();
				}
				@Override
				protected void onError(Exception error) {
				}
				@Override
				protected void onJsonErrors(ArrayList<APIError> errors) {
				}
			});
	}

	/**
	 * Last link of the chain; nothing is called after its result is set.
	 */
	private void getWorldTable() {
		if (Utils.isOnlineActivity(this))
			PLPHTTPClient.getInstance().getWorldTable(this, new OperationCallback<ArrayList<Team>>() {
				@Override
				protected void onCompleted(ArrayList<Team> result) {
					((WorldTableFragment)fragments.get(2)).setWorldTable(result);
				}
				@Override
				protected void onError(Exception error) {
				}
				@Override
				protected void onJsonErrors(ArrayList<APIError> errors) {
				}
			});
	}
	
	/**
	 * Left empty, so a prediction reset from the menu does not reload the tables here; they
	 * refresh on the next onResume.
	 */
	@Override
	public void onStaticsReset() {
	}
}
