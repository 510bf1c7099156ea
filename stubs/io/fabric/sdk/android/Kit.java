/*
 * Stand-in for io.fabric.sdk.android.Kit, the type of what Fabric.with takes (Crashlytics here).
 */
package io.fabric.sdk.android;

public abstract class Kit {
}
