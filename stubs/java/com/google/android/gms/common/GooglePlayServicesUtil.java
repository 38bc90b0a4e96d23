// Stand-in for Google Play Services' availability check (a service of the device, not served by
// any reachable registry): the host device has Play Services.
package com.google.android.gms.common;

import android.content.Context;

public class GooglePlayServicesUtil {

    /**
     * Ignores the context; the real check inspects the device's installed Play Services.
     */
    public static int isGooglePlayServicesAvailable(Context context) {
        return ConnectionResult.SUCCESS;
    }
}
