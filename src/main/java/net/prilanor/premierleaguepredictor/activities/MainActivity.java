/*
 * Launch screen that decides whether the user must log in with Facebook or can go straight to the
 * menu. onCreate registers for GCM when needed, logs the app's signing key hashes, schedules the
 * repeating notification service, then branches on the Facebook id and created flag stored in
 * PLPUser. A finished Facebook login returns through onActivityResult, which copies the profile
 * into PLPUser and calls createUser. createUser stores the server token, marks the user as created
 * and hands over to MenuActivity. That flag lets later launches skip both steps.
 */
package net.prilanor.premierleaguepredictor.activities;

import android.app.Activity;
import android.app.AlarmManager;
import android.app.PendingIntent;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.content.pm.Signature;
import android.os.Bundle;
import android.telephony.TelephonyManager;
import android.text.TextUtils;
import android.util.Base64;
import android.util.Log;
import android.view.Window;

import com.facebook.FacebookException;
import com.facebook.Request;
import com.facebook.Response;
import com.facebook.Session;
import com.facebook.model.GraphUser;
import com.facebook.widget.LoginButton;

import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Date;

import net.prilanor.premierleaguepredictor.R;
import net.prilanor.premierleaguepredictor.Utils;
import net.prilanor.premierleaguepredictor.models.PLPUser;
import net.prilanor.premierleaguepredictor.network.PLPHTTPClient;
import net.prilanor.premierleaguepredictor.network.callback.OperationCallback;
import net.prilanor.premierleaguepredictor.network.callback.error.APIError;
import net.prilanor.premierleaguepredictor.services.NotificationServise;
import net.prilanor.premierleaguepredictor.util.GCMUtil;

public class MainActivity extends Activity {

    /**
     * Null until showProgressDialog first runs.
     */
    private ProgressDialog progressDialog; // used to show progress dialog

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // Registers only when Play Services are available and no registration id is stored yet, so
        // a device that already has one does not register again.
        if (GCMUtil.checkPlayServices(this) && GCMUtil.getRegistrationId(this).isEmpty())
            GCMUtil.registerInBackground(MainActivity.this);

        // Must come before setContentView; Android rejects window features requested after content
        // has been added.
        requestWindowFeature(Window.FEATURE_NO_TITLE);

        setContentView(R.layout.activity_main);

        /**
         * Used for get KeyHash
         */
        try {
            // Hashes each signing certificate with SHA and logs it Base64-encoded, the key-hash
            // form Facebook login setup expects. Lookup or digest failures are swallowed so
            // startup continues.
            PackageInfo info = getPackageManager().getPackageInfo(getPackageName(), PackageManager.GET_SIGNATURES);
            for (Signature signature : info.signatures) {
                MessageDigest md = MessageDigest.getInstance("SHA");
                md.update(signature.toByteArray());
                Log.i("KeyHash:", Base64.encodeToString(md.digest(), Base64.DEFAULT));
            }
        } catch (PackageManager.NameNotFoundException | NoSuchAlgorithmException e) {
        }

        // Runs on every launch; an alarm with an equal PendingIntent replaces the earlier one
        // instead of adding a second.
        startNotificationService();

        // An empty stored Facebook id means no Facebook login has finished yet. A user who logged
        // in but whose server account was never created goes straight to createUser without the
        // login button.
        if (!PLPUser.getInstance(MainActivity.this).getFacebookId().equals("")) {
            if (PLPUser.getInstance(MainActivity.this).isUserCreated()) {
                startActivity(new Intent(MainActivity.this, MenuActivity.class));
                finish();
            } else {
                TelephonyManager telephonyManager = (TelephonyManager) getSystemService(Context.TELEPHONY_SERVICE);
                // The telephony device id is what the server receives as the user's imei.
                createUser(telephonyManager.getDeviceId());
            }
        } else {
            LoginButton loginButton = (LoginButton) findViewById(R.id.fb_button_login);
            loginButton.setOnErrorListener(new LoginButton.OnErrorListener() {
                @Override
                public void onError(FacebookException e) {
                    Log.i("MAIN ACTIVITY", "Error " + e.getMessage());
                }
            });
            // Email and birthday are requested here because onActivityResult reads both from the
            // /me response.
            loginButton.setReadPermissions(Arrays.asList("public_profile", "user_birthday", "email"));
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);

        // Only the Facebook SDK login's request code is handled; other results and a null intent
        // are ignored.
        if (data != null && requestCode == Session.DEFAULT_AUTHORIZE_ACTIVITY_CODE) {
            if (Session.getActiveSession() != null) {
                // Passing the result to the session completes the login, which is why isOpened is
                // checked only afterwards.
                Session.getActiveSession().onActivityResult(MainActivity.this, requestCode, resultCode, data);

                Session session = Session.getActiveSession();
                if (session.isOpened()) {
                    Request.newMeRequest(session, new Request.GraphUserCallback() {

                        @Override
                        public void onCompleted(GraphUser user, Response response) {
                            if (user != null) {
                                PLPUser.getInstance(MainActivity.this).setFacebookId(user.getId());
                                PLPUser.getInstance(MainActivity.this).setName(user.getName());
                                // Email comes from the raw field map and may be absent if the
                                // permission was not granted.
                                PLPUser.getInstance(MainActivity.this).setEmail((String) user.asMap().get("email"));
                                // The Facebook birthday arrives as month/day/year and the API
                                // wants year-month-day, so it is parsed with one pattern and
                                // reformatted with the other. A missing or unparsable birthday
                                // leaves dateOfBirth as the empty string.
                                SimpleDateFormat sdfForFB = new SimpleDateFormat("MM/dd/yyyy");
                                SimpleDateFormat sdfForAPI = new SimpleDateFormat("yyyy-MM-dd");
                                String dateOfBirth = "";
                                try {
                                    if (!TextUtils.isEmpty(user.getBirthday())) {
                                        Date date = sdfForFB.parse(user.getBirthday());
                                        dateOfBirth = sdfForAPI.format(date);
                                    }
                                } catch (ParseException e) {
                                    e.printStackTrace();
                                }
                                PLPUser.getInstance(MainActivity.this).setDateOfBirth(dateOfBirth);
                                Log.e("DATE OF BIRTH", dateOfBirth);
                                TelephonyManager telephonyManager = (TelephonyManager) getSystemService(Context.TELEPHONY_SERVICE);
                                createUser(telephonyManager.getDeviceId());
                            }
                        }
                    }).executeAsync();
                }
            }
        }
    }

    /**
     * Opens a new dialog only when none exists or the current one is not showing, so repeated
     * calls never stack dialogs.
     */
    public void showProgressDialog() {
        if (progressDialog == null) {
            progressDialog = ProgressDialog.show(MainActivity.this, "",
                    getString(R.string.loading_please_wait));
        } else {
            if (!progressDialog.isShowing()) {
                progressDialog = ProgressDialog.show(MainActivity.this, "",
                        getString(R.string.loading_please_wait));
            }
        }
    }

    /**
     * Any exception is swallowed, including the null field before a dialog was ever shown.
     */
    public void dismissProgressDialog() {
        try {
            progressDialog.dismiss();
        } catch (Exception e) {
        }
    }

    /**
     * Does nothing when offline. On success the token and created flag are stored before
     * MenuActivity starts, and finish() removes this screen from the back stack. On error only a
     * log line is written, so the user stays on this screen.
     */
    private void createUser(String imei) {
        if (Utils.isOnlineActivity(this)) {
            PLPHTTPClient.getInstance().createUser(imei, this, new OperationCallback<String>() {
                @Override
                protected void onCompleted(String token) {
                    Log.e("createUser", "onCompleted");
                    PLPUser.getInstance(MainActivity.this).setToken(token);
                    PLPUser.getInstance(MainActivity.this).setUserCreated(true);
                    startActivity(new Intent(MainActivity.this, MenuActivity.class));
                    finish();
                }

                @Override
                protected void onError(Exception e) {
                    Log.e("createUser", "onError");
                }

                @Override
                protected void onJsonErrors(ArrayList<APIError> errors) {

                }
            });
        }
    }

    /**
     * RTC_WAKEUP fires on wall-clock time and wakes the device. The first run is 2000 ms after
     * now, then every 300000 ms, which is 5 minutes.
     */
    private void startNotificationService() {
        Intent intent = new Intent(this, NotificationServise.class);
        PendingIntent pintent = PendingIntent.getService(this, 0, intent, 0);
        AlarmManager alarm = (AlarmManager) getSystemService(Context.ALARM_SERVICE);
        alarm.setRepeating(AlarmManager.RTC_WAKEUP, System.currentTimeMillis() + 2000, 300000, pintent);
    }
}
