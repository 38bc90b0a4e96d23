/*
 * Predictions screen with a three-tab pager: results, the user's predictions and everyone's
 * predictions, plus the drawers inherited from the base activity. Each time the screen resumes,
 * and after a prediction reset, it fetches the team list once and hands that same list to all
 * three fragments. The order of the fragment list fixes both the tab order and the indexes the
 * fetch callback casts to, so the two must change together.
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
import net.prilanor.premierleaguepredictor.fragments.MyPredictionsFragment;
import net.prilanor.premierleaguepredictor.fragments.ResultsFragment;
import net.prilanor.premierleaguepredictor.fragments.WorldPredictionsFragment;
import net.prilanor.premierleaguepredictor.models.PLPUser;
import net.prilanor.premierleaguepredictor.models.Team;
import net.prilanor.premierleaguepredictor.network.PLPHTTPClient;
import net.prilanor.premierleaguepredictor.network.callback.OperationCallback;
import net.prilanor.premierleaguepredictor.network.callback.error.APIError;

public class PredictionsActivity extends PLPBaseActivity{
	private ViewPager pager;
	/**
	 * Index 0 is ResultsFragment, 1 is MyPredictionsFragment and 2 is WorldPredictionsFragment;
	 * getTeams casts by these positions.
	 */
	private List<Fragment> fragments;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		// super.onCreate must run first because it sets up title and builds
		// onItemClickListenerLeftMenu, which initDrawers attaches.
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_predictions);
		title.setText(R.string.predictions);
		initDrawers();
		initPager();
	}

    /**
     * Fills the drawer fields that the base class's buttons and menu handler read, then fills the
     * right drawer's profile from the stored user.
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
        // The picture comes from the Facebook Graph picture endpoint at 280 by 280 pixels and is
        // cached in memory and on disc; only a completed load changes the view.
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
		fragments.add(Fragment.instantiate(this, ResultsFragment.class.getName()));
		fragments.add(Fragment.instantiate(this, MyPredictionsFragment.class.getName()));
		fragments.add(Fragment.instantiate(this, WorldPredictionsFragment.class.getName()));
		String[] names = { getString(R.string.results), getString(R.string.my_predictions), getString(R.string.world_predictions)}; 
        MainFragmentsAdapter pagerAdapter = new MainFragmentsAdapter(getSupportFragmentManager(), this.fragments, names);
        this.pager.setAdapter(pagerAdapter);
        // With three pages, a limit of 2 keeps all of them in memory even while an end tab is
        // shown.
        this.pager.setOffscreenPageLimit(2);
        // Opens on the middle tab, MyPredictionsFragment.
        this.pager.setCurrentItem(1);
        PagerTabStrip pagerTabStrip = (PagerTabStrip) findViewById(R.id.pager_tab_strip);
        pagerTabStrip.setBackgroundDrawable(null);
        pagerTabStrip.setDrawFullUnderline(true);
        pagerTabStrip.setTabIndicatorColor(getResources().getColor(R.color.ui_white));
        pagerTabStrip.setTextColor(getResources().getColor(R.color.ui_bg_action_bar));
	}

	@Override
	protected void onResume() {
		// Fetching on every resume refreshes the teams after returning from another screen or app.
		getTeams();
		super.onResume();
	}
	
	/**
	 * Does nothing when offline. getTableLive is called with false here, while TableActivity
	 * passes true for its live tab.
	 */
	private void getTeams(){
		if (Utils.isOnlineActivity(this))
			PLPHTTPClient.getInstance().getTableLive(this, false, new OperationCallback<ArrayList<Team>>() {
				// All three fragments receive the same list instance.
				@Override
				protected void onCompleted(ArrayList<Team> result) {
					((MyPredictionsFragment)fragments.get(1)).setTeams(result);
					((WorldPredictionsFragment)fragments.get(2)).setTeams(result);
					((ResultsFragment)fragments.get(0)).setTeams(result);
				}
				// Failures are ignored, so the fragments keep whatever teams they last received.
				@Override
				protected void onError(Exception error) {
				}
				@Override
				protected void onJsonErrors(ArrayList<APIError> errors) {
				}
			});
	}
	
	/**
	 * Re-fetches the teams after a reset so every tab gets fresh data from the server.
	 */
	@Override
	public void onStaticsReset() {
		getTeams();
	}
}
