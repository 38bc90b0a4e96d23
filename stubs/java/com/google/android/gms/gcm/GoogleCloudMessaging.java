// Stand-in for Google Cloud Messaging (the device's push service, not served by any reachable
// registry): register hands out a new registration id for the sender, as the service would; no
// message is ever pushed.
package com.google.android.gms.gcm;

import android.content.Context;

import java.io.IOException;
import java.util.UUID;

public class GoogleCloudMessaging {

    private final String packageName;

    private GoogleCloudMessaging(Context context) {
        packageName = context.getPackageName();
    }

    public static GoogleCloudMessaging getInstance(Context context) {
        return new GoogleCloudMessaging(context);
    }

    public String register(String... senderIds) throws IOException {
        if (senderIds.length == 0 || senderIds[0].isEmpty())
            throw new IOException("INVALID_SENDER");
        // Builds the id locally with no network call, unlike the real register, which asks
        // Google's servers.
        return senderIds[0] + ":" + packageName + ":" + UUID.randomUUID();
    }
}
