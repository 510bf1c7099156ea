/*
 * Application subclass that sets up process-wide services once at startup: crash reporting,
 * settings, the default font for inflated views, the shared library base with a main-thread
 * handler, and the file storage singleton.
 */
package ir.sybevio.leitner;

import android.app.Application;
import android.os.Bundle;
import android.os.Handler;

import com.crashlytics.android.Crashlytics;

import io.fabric.sdk.android.Fabric;

import ir.sybevio.inside.sharedlibs.AppBase;
import ir.sybevio.leitner.extra.Setting;

import uk.co.chrisjenx.calligraphy.CalligraphyConfig;

public class App extends Application {
    Handler applicationHandler;
    @Override
    public void onCreate() {
        super.onCreate();
        Fabric.with(this, new Crashlytics());

        Setting.init(this);
        CalligraphyConfig.initDefault(new CalligraphyConfig.Builder()
                .setDefaultFontPath("fonts/IRANSansMobile(FaNum).ttf")
                .setFontAttrId(R.attr.fontPath)
                .build()
        );
        applicationHandler=new Handler(getApplicationContext().getMainLooper());
        AppBase.init(this,"ir.sybevio.leitner",null,new Bundle(),applicationHandler,false);

        // FileManagement.getInstance() returns null until this runs, and DBAdapter's delete
        // methods call it.
        FileManagement.init(this);
    }
}
