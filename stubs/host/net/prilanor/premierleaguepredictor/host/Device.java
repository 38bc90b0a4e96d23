// The host's part of a device that Robolectric lacks: a signing certificate for the app's package
// (MainActivity reads PackageInfo.signatures) and a device id (the app's imei).
package net.prilanor.premierleaguepredictor.host;

import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Context;
import android.content.pm.Signature;
import android.telephony.TelephonyManager;

import org.robolectric.RuntimeEnvironment;

public class Device {

    /**
     * Fixed; a real device reports its own id.
     */
    public static final String DEVICE_ID = "356938035643809";

    public static void prepare() {
        Application app = RuntimeEnvironment.getApplication();
        shadowOf(app.getPackageManager()).getInternalMutablePackageInfo(app.getPackageName()).signatures =
                new Signature[]{new Signature("3082013a308201a3a003020102")};
        shadowOf((TelephonyManager) app.getSystemService(Context.TELEPHONY_SERVICE)).setDeviceId(DEVICE_ID);
    }
}
