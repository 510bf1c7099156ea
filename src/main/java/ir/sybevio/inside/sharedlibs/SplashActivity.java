/*
 * Splash screen that runs AppBase.initTask once in a background AsyncTask, then calls
 * AppBase.launch and finishes itself. The task is kept in a static field so it outlives a
 * recreated activity, and each new instance re-attaches to the running task. The task holds the
 * splash activity only weakly and finishes whichever one is attached when it completes.
 */
package ir.sybevio.inside.sharedlibs;

import android.app.Activity;
import android.content.pm.ActivityInfo;
import android.os.AsyncTask;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.util.Log;

import java.lang.ref.WeakReference;

public class SplashActivity extends AppCompatActivity {

    private static final String TAG = "SplashActivity";
    /**
     * Shared across instances. It is non-null while preparation runs and is cleared when the app
     * is launched.
     */
    private static SplashTask task = null;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
        setContentView(R.layout.activity_splash_acitivty);
        // A recreated splash re-attaches to the running task. If that task was already cancelled,
        // the app is launched directly instead of waiting.
        if (task != null) {
            task.attach(this);
            if (task.isCancelled()) {
                task = null;
                AppBase.launch();
                finish();
            }
        } else {
            task = new SplashTask(this);
            task.execute();
        }
    }


    private static class SplashTask extends AsyncTask<String, String, String> {
        /**
         * Weak, so the static task does not keep a destroyed splash activity from being collected.
         */
        private WeakReference<Activity> activity;

        SplashTask(Activity activity) {
            attach(activity);
        }

        @Override
        protected String doInBackground(String... params) {
            Log.v(TAG, "start preparing");
            AppBase.initTask();
            return null;
        }

        @Override
        protected void onProgressUpdate(String... values) {
            super.onProgressUpdate(values);
        }

        @Override
        protected void onPostExecute(String s) {
            super.onPostExecute(s);
            Log.v(TAG, "end preparing");
            launchApp();
            // Drops the activity reference once launchApp has finished it.
            detach();
        }

        /**
         * A cancelled task still launches the app; only the preparation is skipped.
         */
        @Override
        protected void onCancelled(String s) {
            super.onCancelled(s);
            launchApp();
        }

        @Override
        protected void onCancelled() {
            super.onCancelled();
            launchApp();
        }

        void attach(Activity activity) {
            this.activity = new WeakReference<>(activity);
        }

        void detach() {
            activity = null;
        }

        private Activity getActivity() {
            return activity != null ? activity.get() : null;
        }

        private void launchApp() {
            AppBase.launch();
            // Cleared even when the splash is gone, so the next splash starts a task of its own.
            task = null;
            Activity a = getActivity();
            if (a != null) {
                a.finish();
            }
        }
    }

}
