/*
 * Base class for the app's drawer screens. It sets up a custom action bar whose menu and profile
 * buttons toggle a left menu drawer and a right profile drawer, and it loads the user's picture
 * into that bar as a circle. It also builds the left-menu click handler, shows and hides the
 * progress dialog the HTTP client asks for, and logs the user out back to MainActivity. Subclasses
 * must assign drawerLayout, drawerLeftListView and drawerRightProfile after super.onCreate,
 * because the button handlers read those fields only when clicked. They also attach
 * onItemClickListenerLeftMenu, which exists only once super.onCreate has run.
 */
package net.prilanor.premierleaguepredictor.activities;

import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.support.v4.widget.DrawerLayout;
import android.support.v7.app.ActionBar;
import android.support.v7.app.ActionBarActivity;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.facebook.Session;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.assist.FailReason;
import com.nostra13.universalimageloader.core.listener.ImageLoadingListener;

import java.util.ArrayList;

import net.prilanor.premierleaguepredictor.R;
import net.prilanor.premierleaguepredictor.Utils;
import net.prilanor.premierleaguepredictor.models.PLPUser;
import net.prilanor.premierleaguepredictor.network.PLPHTTPClient;
import net.prilanor.premierleaguepredictor.network.callback.OperationCallback;
import net.prilanor.premierleaguepredictor.network.callback.error.APIError;

public abstract class PLPBaseActivity extends ActionBarActivity implements
		PLPHTTPClient.ProgressDialogInterface {
	/**
	 * Set by initActionBar; subclasses write their screen name into it after calling
	 * super.onCreate.
	 */
	protected TextView title;
	/**
	 * Created lazily by showProgressDialog and stays null until the first call.
	 */
	private ProgressDialog progressDialog;
	protected DrawerLayout drawerLayout;
	protected ListView drawerLeftListView;
	protected RelativeLayout drawerRightProfile;
	protected AdapterView.OnItemClickListener onItemClickListenerLeftMenu;

	/**
	 * initActionBar runs before any subclass calls setContentView, so the views it finds here come
	 * from the custom action bar view, not from the screen layout.
	 */
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		initActionBar();
		prepareLeftMenu();
	}

	private void initActionBar() {
		ActionBar actionBar = getSupportActionBar();
		actionBar.setDisplayShowCustomEnabled(true);
		actionBar.setDisplayShowHomeEnabled(false);
		actionBar.setDisplayShowTitleEnabled(false);
		actionBar.setCustomView(R.layout.ab_custom);
		// Opening one drawer first closes the other, so at most one drawer is open after a tap.
		findViewById(R.id.menu).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				if (!drawerLayout.isDrawerOpen(drawerLeftListView)) {
					drawerLayout.closeDrawer(drawerRightProfile);
					drawerLayout.openDrawer(drawerLeftListView);
				} else
					drawerLayout.closeDrawer(drawerLeftListView);
			}
		});

		findViewById(R.id.profileImage).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				if (!drawerLayout.isDrawerOpen(drawerRightProfile)) {
					drawerLayout.closeDrawer(drawerLeftListView);
					drawerLayout.openDrawer(drawerRightProfile);
				} else
					drawerLayout.closeDrawer(drawerRightProfile);

			}
		});

		title = (TextView) findViewById(R.id.title);
		final ImageView profilePicture = (ImageView) findViewById(R.id.profileImage);
		
		// Only a successful load is handled; on failure or cancel the image view keeps whatever
		// its layout shows.
		ImageLoader.getInstance().loadImage(PLPUser.getInstance(this).getProfilePicutureUrl(), new ImageLoadingListener() {
			
			@Override
			public void onLoadingStarted(String imageUri, View view) {
			}
			
			@Override
			public void onLoadingFailed(String imageUri, View view,
					FailReason failReason) {
			}
			
			@Override
			public void onLoadingComplete(String imageUri, View view,
					Bitmap loadedImage) {
				profilePicture.setImageBitmap(Utils.getCircleBitmap(loadedImage));
			}
			
			@Override
			public void onLoadingCancelled(String imageUri, View view) {
			}
		});
	}

	/**
	 * Only builds the listener; subclasses attach it to their list. Cases are plain row indices,
	 * so the row order the menu adapter supplies must match the positions below.
	 */
	private void prepareLeftMenu() {
		this.onItemClickListenerLeftMenu = new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> arg0, View arg1, int position,
					long arg3) {
				switch (position) {
				case 0:
					// Tapping the current screen's own entry just closes the drawer. Any other
					// screen entry starts that activity and finishes this one, so these screens do
					// not pile up in the back history.
					if (PLPBaseActivity.this instanceof PredictionsActivity)
						drawerLayout.closeDrawer(drawerLeftListView);
					else {
						startActivity(new Intent(PLPBaseActivity.this,
								PredictionsActivity.class));
						finish();
					}
					break;
				case 1:
					if (PLPBaseActivity.this instanceof TableActivity)
						drawerLayout.closeDrawer(drawerLeftListView);
					else{
						startActivity(new Intent(PLPBaseActivity.this,
								TableActivity.class));
						finish();
					}
					break;
				case 2:
					if (PLPBaseActivity.this instanceof Top20UsersActivity)
						drawerLayout.closeDrawer(drawerLeftListView);
					else{
						startActivity(new Intent(PLPBaseActivity.this,
								Top20UsersActivity.class));
						finish();
					}
					break;
				case 3:
					// Position 3 asks for confirmation first. Only the Reset button sends the
					// request, passing this activity both as the context and as the progress
					// dialog handler.
					AlertDialog.Builder builder = new AlertDialog.Builder(
							PLPBaseActivity.this);
					builder.setMessage(R.string.reset_predictions);
					builder.setPositiveButton(R.string.reset,
							new DialogInterface.OnClickListener() {
								@Override
								public void onClick(DialogInterface dialog,
										int which) {
									PLPHTTPClient.getInstance().resetPredictions(PLPBaseActivity.this, PLPBaseActivity.this, new OperationCallback<Void>() {
										@Override
										protected void onCompleted(Void result) {
											Toast.makeText(getApplicationContext(), R.string.statistics_reset, Toast.LENGTH_LONG).show();
											// Lets each subclass refresh its own data after a
											// successful reset.
											onStaticsReset();
										}
										@Override
										protected void onJsonErrors(ArrayList<APIError> errors) {
											Toast.makeText(getApplicationContext(), "Something went wrong, please try again", Toast.LENGTH_LONG).show();
										}
										@Override
										protected void onError(Exception error) {
											Toast.makeText(getApplicationContext(), "Something went wrong, please try again", Toast.LENGTH_LONG).show();
										}
									});
								}
							});
					builder.setNegativeButton(R.string.no, null).create()
							.show();
					break;
				case 4:
					if (PLPBaseActivity.this instanceof ContactUsActivity)
						drawerLayout.closeDrawer(drawerLeftListView);
					else{
						startActivity(new Intent(PLPBaseActivity.this,
								ContactUsActivity.class));
						finish();
					}
					break;
				default:
					break;
				}
			}
		};
	}

	/**
	 * Called only after the server reports the prediction reset as completed.
	 */
	public abstract void onStaticsReset();

	/**
	 * Finishes this activity directly instead of using the default back handling.
	 */
	@Override
	public void onBackPressed() {
		finish();
	}

	/**
	 * A new dialog is created only when none exists or the previous one is no longer showing, so
	 * repeated calls during one request do not stack dialogs.
	 */
	@Override
	public void showProgressDialog() {
		if (progressDialog == null)
			progressDialog = ProgressDialog.show(this, "",
					getString(R.string.loading_please_wait));
		else if (!progressDialog.isShowing()) {
			progressDialog = ProgressDialog.show(this, "",
					getString(R.string.loading_please_wait));
		}
	}

	@Override
	public void dismissProgressDialog() {
		// Any exception is swallowed, including the NullPointerException raised when no dialog has
		// been shown yet, so callers can dismiss unconditionally.
		try {
			progressDialog.dismiss();
		} catch (Exception e) {
		}
	}
	
    /**
     * With no active Facebook session, one is created and made active so that its token
     * information can be cleared. The stored user is then marked as not created and given an empty
     * Facebook id before returning to MainActivity.
     */
    public void logout() {
        Session session = Session.getActiveSession();
        if ( session != null ) {
        	if (!session.isClosed())
        		session.closeAndClearTokenInformation();
        } else {
        	session = new Session(PLPBaseActivity.this);
            Session.setActiveSession(session);
            session.closeAndClearTokenInformation();
        }
        PLPUser.getInstance(PLPBaseActivity.this).setUserCreated(false);
		PLPUser.getInstance(PLPBaseActivity.this).setFacebookId("");
		Intent intent = new Intent(PLPBaseActivity.this, MainActivity.class);
		// CLEAR_TOP with SINGLE_TOP reuses an existing MainActivity in the task and drops the
		// activities above it.
		intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP
				| Intent.FLAG_ACTIVITY_SINGLE_TOP);
		startActivity(intent);
		finish();
    }

    /**
     * Subclasses attach this to their logout view; logout runs only from the confirmation dialog's
     * positive button.
     */
    protected class LogoutClickListener implements View.OnClickListener {
        @Override
        public void onClick(View v) {
            AlertDialog.Builder builder = new AlertDialog.Builder(PLPBaseActivity.this);
            builder.setMessage(R.string.are_you_sure_logout);
            builder.setPositiveButton(R.string.log_out, new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialog, int which) {
                    logout();
                }
            });
            builder.setNegativeButton(R.string.no, null);
            builder.create().show();
        }
    }
}
