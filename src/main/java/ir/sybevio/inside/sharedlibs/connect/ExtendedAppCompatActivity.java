/*
 * Activity base that ties registered ConnectivityBase objects to the time it is visible: onStart
 * resumes each one, replaying results cached while it was hidden, and onStop pauses them, or
 * cancels them when the activity is finishing. The static currentActivity holds the most recently
 * started instance across all such activities.
 */
package ir.sybevio.inside.sharedlibs.connect;

import android.support.v7.app.AppCompatActivity;

import java.util.ArrayList;
import java.util.List;

public class ExtendedAppCompatActivity extends AppCompatActivity {
    protected static volatile AppCompatActivity currentActivity = null;
    protected final static Object lock = new Object();
    private boolean started;
    private List<ConnectivityBase> connectivities = new ArrayList<>();

    public ExtendedAppCompatActivity() {
        super();
        started = false;
    }

    @Override
    protected void onStart() {
        super.onStart();
        synchronized (lock) {
            started = true;
            currentActivity = this;
            for (ConnectivityBase base : connectivities) {
                base.resume();
            }
        }
    }

    @Override
    protected void onStop() {
        super.onStop();
        synchronized (lock) {
            started = false;
            // The next activity may have started already; only this one's own entry is cleared.
            if (currentActivity == this) {
                currentActivity = null;
            }
            for (ConnectivityBase base : connectivities) {
                // a finishing activity cancels its requests instead of pausing them
                if (isFinishing()) {
                    base.cancel();
                } else {
                    base.pause();
                }
            }
        }
    }

    public void registerConnectivity(ConnectivityBase base) {
        synchronized (lock) {
            connectivities.add(base);
            // An object registered while the activity is started is resumed at once, so it
            // receives cached results and live delivery without waiting for the next onStart.
            if (started) {
                base.resume();
            }
        }
    }
}
