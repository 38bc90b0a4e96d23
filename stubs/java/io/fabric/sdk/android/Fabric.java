// Stand-in for Fabric's SDK entry point (a crash reporting service that no registry serves):
// starting it with its kits reports nothing anywhere.
package io.fabric.sdk.android;

import android.content.Context;

public class Fabric {

    public static Fabric with(Context context, Object... kits) {
        // Ignores the kits and never starts them, unlike the real Fabric.with.
        return new Fabric();
    }
}
