/*
 * Fragment version of the activity base: it resumes registered ConnectivityBase objects in
 * onResume and pauses them in onPause, and unlike the activity version it never cancels them.
 */
package ir.sybevio.inside.sharedlibs.connect;

import android.support.v4.app.Fragment;
import android.util.Log;

import java.util.ArrayList;
import java.util.List;

public class ExtendedFragment extends Fragment {
    protected static volatile Fragment currentActivity = null;
    protected final static Object lock = new Object();
    private boolean resumed;
    private List<ConnectivityBase> connectivities = new ArrayList<>();

    public ExtendedFragment() {
        super();
        resumed = false;
    }

    @Override
    public void onResume() {
        super.onResume();
        Log.v("ExtendedFrag", "onResume");
        synchronized (lock) {
            resumed = true;
            currentActivity = this;
            for (ConnectivityBase base : connectivities) {
                base.resume();
            }
        }
    }

    @Override
    public void onPause() {
        super.onPause();
        Log.v("ExtendedFrag", "onPause");
        synchronized (lock) {
            resumed = false;
            // Cleared unconditionally, even if another fragment has already set itself as current.
            currentActivity = null;
            for (ConnectivityBase base : connectivities) {
                base.pause();
            }
        }
    }

    public void registerConnectivity(ConnectivityBase base) {
        synchronized (lock) {
            connectivities.add(base);
            if (resumed)
                base.resume();
        }
    }

    /**
     * Removes the object without pausing it, so one that was resumed stays in activeList.
     */
    public void unregisterConnectivity(ConnectivityBase base) {
        synchronized (lock) {
            connectivities.remove(base);
        }
    }
}
