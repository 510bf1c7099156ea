/*
 * Base service that ties a list of ConnectivityBase objects to its lifecycle. Registered
 * connectivities are resumed when the service starts, or at registration if it has already
 * started, and cancelled when it is destroyed. One static lock, shared by every subclass, guards
 * the started flag, the list and the static currentActivity reference.
 */
package ir.sybevio.inside.sharedlibs;

import android.app.Service;
import android.content.Intent;

import ir.sybevio.inside.sharedlibs.connect.ConnectivityBase;

import java.util.ArrayList;
import java.util.List;

public abstract class ServiceExtended extends Service {

    /**
     * Static, so all instances of every subclass synchronise on the same monitor.
     */
    protected final static Object lock = new Object();
    protected static volatile Service currentActivity = null;

    private List<ConnectivityBase> connectivities = new ArrayList<ConnectivityBase>();
    private boolean started = false;

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        synchronized (lock) {
            started = true;
            currentActivity = this;
            for (ConnectivityBase connectivity : connectivities) {
                connectivity.resume();
            }
        }
        // START_STICKY asks the system to recreate the service after it has been killed.
        return START_STICKY;
    }

    @Override
    public void onDestroy() {
        synchronized (lock) {
            started = false;
            currentActivity = null;
            // Cancels each registered connectivity but leaves them in the list.
            for (ConnectivityBase connectivity : connectivities) {
                connectivity.cancel();
            }
        }
        super.onDestroy();
    }


    /**
     * Resumes the connectivity at once if onStartCommand has already run; otherwise onStartCommand
     * resumes it later. Holding the lock means a concurrent start cannot miss the new entry.
     */
    protected void registerConnectivity(ConnectivityBase connectivity) {
        synchronized (lock) {
            connectivities.add(connectivity);
            if (started) {
                connectivity.resume();
            }
        }
    }
}
