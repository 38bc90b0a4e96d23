package net.prilanor.premierleaguepredictor.util;

import android.app.Activity;
import android.content.Context;
import android.os.AsyncTask;
import android.util.Log;

import com.google.android.gms.common.ConnectionResult;
import com.google.android.gms.common.GooglePlayServicesUtil;
import com.google.android.gms.gcm.GoogleCloudMessaging;

import java.io.IOException;

import net.prilanor.premierleaguepredictor.R;

/**
 * Push registration: the id that Google Cloud Messaging gives this install is kept in
 * PreferenceUtil.pushToken().
 */
public class GCMUtil {

    /**
     * Any result other than SUCCESS counts as unavailable; the code is only logged.
     */
    public static boolean checkPlayServices(Activity activity) {
        int resultCode = GooglePlayServicesUtil.isGooglePlayServicesAvailable(activity);
        if (resultCode != ConnectionResult.SUCCESS) {
            Log.i("GCMUtil", "Play Services unavailable: " + resultCode);
            return false;
        }
        return true;
    }

    /**
     * "" when this install has no registration id yet.
     */
    public static String getRegistrationId(Context context) {
        return PreferenceUtil.pushToken().isSet() ? PreferenceUtil.pushToken().get() : "";
    }

    /**
     * Registers off the main thread and stores the id; a failure leaves it unset, so the next
     * start tries again.
     */
    public static void registerInBackground(Context context) {
        // Using the application context keeps the task from holding on to an activity.
        final Context appContext = context.getApplicationContext();
        new AsyncTask<Void, Void, Void>() {
            @Override
            protected Void doInBackground(Void... params) {
                try {
                    // register blocks on the network, which is why this runs on a background
                    // thread.
                    String registrationId = GoogleCloudMessaging.getInstance(appContext)
                            .register(appContext.getString(R.string.gcm_sender_id));
                    PreferenceUtil.pushToken().set(registrationId);
                } catch (IOException e) {
                    // Only IOException is caught here, and the stored id is left as it was.
                    Log.e("GCMUtil", "register failed", e);
                }
                return null;
            }
        }.execute();
    }
}
