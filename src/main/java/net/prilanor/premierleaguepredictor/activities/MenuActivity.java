/*
 * Main menu shown after login. onCreate logs the user in again with the device id, then fetches
 * the profile once a token is stored. Each of the five tiles opens its screen only while online.
 * Reset predictions asks for confirmation before calling the server. The class implements
 * PLPHTTPClient.ProgressDialogInterface so network calls given this activity can show and hide its
 * loading dialog.
 */
package net.prilanor.premierleaguepredictor.activities;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.telephony.TelephonyManager;
import android.util.Log;
import android.view.View;
import android.view.Window;
import android.widget.LinearLayout;
import android.widget.Toast;

import java.util.ArrayList;

import net.prilanor.premierleaguepredictor.R;
import net.prilanor.premierleaguepredictor.Utils;
import net.prilanor.premierleaguepredictor.models.PLPUser;
import net.prilanor.premierleaguepredictor.network.PLPHTTPClient;
import net.prilanor.premierleaguepredictor.network.callback.OperationCallback;
import net.prilanor.premierleaguepredictor.network.callback.VoidOperationCallback;
import net.prilanor.premierleaguepredictor.network.callback.error.APIError;

public class MenuActivity extends Activity implements PLPHTTPClient.ProgressDialogInterface {

    /**
     * Null until showProgressDialog first runs; shared by the show and dismiss methods.
     */
    private ProgressDialog progressDialog; // used to show progress dialog

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Must precede setContentView, as window features cannot be requested once content exists.
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        setContentView(R.layout.activity_menu);

        TelephonyManager telephonyManager = (TelephonyManager) getSystemService(Context.TELEPHONY_SERVICE);
        // Runs on every onCreate, including when the activity is recreated, so a fresh token is
        // requested each time.
        loginUser(telephonyManager.getDeviceId());

        LinearLayout linearLayoutButtonFixtures = (LinearLayout) findViewById(R.id.ll_button_fixtures);
        linearLayoutButtonFixtures.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Navigation happens only when Utils.isOnlineActivity returns true; this listener
                // does nothing else when offline.
                if (Utils.isOnlineActivity(MenuActivity.this))
                    startActivity(new Intent(MenuActivity.this, PredictionsActivity.class));
            }
        });

        LinearLayout linearLayoutButtonTable = (LinearLayout) findViewById(R.id.ll_button_table);
        linearLayoutButtonTable.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if (Utils.isOnlineActivity(MenuActivity.this))
                    startActivity(new Intent(MenuActivity.this, TableActivity.class));
            }
        });

        LinearLayout linearLayoutButtonTop20Users = (LinearLayout) findViewById(R.id.ll_button_top_20_users);
        linearLayoutButtonTop20Users.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if (Utils.isOnlineActivity(MenuActivity.this))
                    startActivity(new Intent(MenuActivity.this, Top20UsersActivity.class));
            }
        });

        LinearLayout linearLayoutButtonTopScore = (LinearLayout) findViewById(R.id.ll_button_top_score);
        linearLayoutButtonTopScore.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if (Utils.isOnlineActivity(MenuActivity.this))
                    startActivity(new Intent(MenuActivity.this, TopScoreActivity.class));
            }
        });

        LinearLayout linearLayoutButtonContactUs = (LinearLayout) findViewById(R.id.ll_button_contact_us);
        linearLayoutButtonContactUs.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if (Utils.isOnlineActivity(MenuActivity.this))
                    startActivity(new Intent(MenuActivity.this, ContactUsActivity.class));
            }
        });

        // Nothing is sent until the user confirms. The negative button has no listener and only
        // closes the dialog.
        findViewById(R.id.reset_predictions).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                AlertDialog.Builder builder = new AlertDialog.Builder(MenuActivity.this);
                builder.setMessage(R.string.reset_predictions);
                builder.setPositiveButton(R.string.reset, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        // The activity is passed both as context and as the progress dialog
                        // interface. Toasts use the application context, so they can still show if
                        // this activity has been closed.
                        PLPHTTPClient.getInstance().resetPredictions(MenuActivity.this, MenuActivity.this, new OperationCallback<Void>() {
                            @Override
                            protected void onCompleted(Void aVoid) {
                                Toast.makeText(getApplicationContext(), R.string.statistics_reset, Toast.LENGTH_LONG).show();
                            }

                            @Override
                            protected void onError(Exception e) {
                                Toast.makeText(getApplicationContext(), "Something went wrong, please try again", Toast.LENGTH_LONG).show();
                            }

                            @Override
                            protected void onJsonErrors(ArrayList<APIError> errors) {
                                Toast.makeText(getApplicationContext(), "Something went wrong, please try again", Toast.LENGTH_LONG).show();
                            }
                        });
                    }
                });
                builder.setNegativeButton(R.string.no, null).create().show();
            }
        });
    }

    /**
     * Only creates a dialog when none exists or the current one is hidden, so overlapping requests
     * do not stack dialogs.
     */
    @Override
    public void showProgressDialog() {
        if (progressDialog == null) {
            progressDialog = ProgressDialog.show(MenuActivity.this, "",
                    getString(R.string.loading_please_wait));
        } else {
            if (!progressDialog.isShowing()) {
                progressDialog = ProgressDialog.show(MenuActivity.this, "",
                        getString(R.string.loading_please_wait));
            }
        }
    }

    @Override
    public void dismissProgressDialog() {
        // Exceptions are swallowed, including the null field when dismiss comes before any show.
        try {
            progressDialog.dismiss();
        } catch (Exception e) {

        }
    }

    /**
     * Chains the profile request after login, because getMyProfile needs the token stored in
     * PLPUser first. Failure is only logged, and no profile fetch follows.
     */
    private void loginUser(String imei) {
        if (Utils.isOnlineActivity(this)) {
            PLPHTTPClient.getInstance().loginUser(imei, this, new OperationCallback<String>() {
                @Override
                protected void onCompleted(String token) {
                    Log.e("loginUser", "onCompleted");
                    PLPUser.getInstance(MenuActivity.this).setToken(token);
                    getMyProfile();
                }

                @Override
                protected void onError(Exception e) {
                    Log.e("loginUser", "onError");
                }

                @Override
                protected void onJsonErrors(ArrayList<APIError> errors) {

                }
            });
        }
    }

    /**
     * Does nothing when offline; success has no action here and errors are only logged.
     */
    private void getMyProfile() {
        if (Utils.isOnlineActivity(this)) {
            PLPHTTPClient.getInstance().getMyProfile(this, new VoidOperationCallback() {
                @Override
                protected void onCompleted() {

                }

                @Override
                protected void onError(Exception e) {
                    Log.e("getMyProfile", "onError");
                }

                @Override
                protected void onJsonErrors(ArrayList<APIError> errors) {

                }
            });
        }
    }
}
