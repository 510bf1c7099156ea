/*
 * Stand-in for com.crashlytics.android.Crashlytics (crash reporting), which no registry serves.
 * App.onCreate only creates it and hands it to Fabric.with; it reports nothing.
 */
package com.crashlytics.android;

import io.fabric.sdk.android.Kit;

public class Crashlytics extends Kit {
}
