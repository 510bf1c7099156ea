/*
 * Stand-in for io.fabric.sdk.android.Fabric (Fabric crash reporting), which no registry serves.
 * Only Fabric.with(context, kits) is called (App.onCreate); it starts nothing and sends nothing.
 */
package io.fabric.sdk.android;

import android.content.Context;

public class Fabric {
    private static Fabric singleton;

    /** Returns the one instance; no kit is started and no report ever leaves the device. */
    public static synchronized Fabric with(Context context, Kit... kits) {
        if (singleton == null) {
            singleton = new Fabric();
        }
        return singleton;
    }
}
