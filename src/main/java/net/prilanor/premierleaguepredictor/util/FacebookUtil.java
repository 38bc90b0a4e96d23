/*
 * Static helpers around the Facebook SDK and the package manager. They check whether there is an
 * open active session and compute a Base64 SHA digest of this app's signing certificate, which can
 * also be logged. They also test whether the Facebook app package is installed.
 */
package net.prilanor.premierleaguepredictor.util;

import android.content.Context;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.content.pm.Signature;
import android.util.Base64;
import android.util.Log;

import com.facebook.Session;

import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;

public class FacebookUtil {

    public static boolean isLoggedIn() {
        Session session = Session.getActiveSession();
        return session != null && session.isOpened();
    }

    public static String getMyHash(Context context) {
        // Returned as is when the package reports no signatures.
        String hash = "no hash";

        try {
            PackageInfo info = context.getPackageManager().getPackageInfo(context.getPackageName(),
                    PackageManager.GET_SIGNATURES);
            // Each pass overwrites hash, so with several signatures only the last one's digest is
            // returned.
            for (Signature signature : info.signatures) {
                MessageDigest md = MessageDigest.getInstance("SHA");
                md.update(signature.toByteArray());
                // Base64.DEFAULT adds a trailing newline to the encoded text.
                hash = Base64.encodeToString(md.digest(), Base64.DEFAULT);
            }
        } catch (PackageManager.NameNotFoundException e) {
           // On failure the exception message is returned in place of a hash, so the caller gets a
           // plain string either way.
           hash = e.getMessage();
        } catch (NoSuchAlgorithmException e) {
            hash = e.getMessage();
        }

        return hash;
    }

    public static void logMyHash(Context context) {
        // Logged at error level under the tag "tag" so it shows with default log filters.
        Log.e("tag", "HASH " + getMyHash(context));
    }

    public static boolean isFBInstalled(Context context) {
        try {
            // Flag 0 asks for no extra data; only whether the lookup throws matters.
            context.getPackageManager().getApplicationInfo("com.facebook.katana", 0);
            return true;
        } catch (PackageManager.NameNotFoundException e) {
            return false;
        }
    }
}
