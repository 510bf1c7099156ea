package ir.sybevio.inside.sharedlibs.connect;

import android.app.Activity;

/**
 * The screen a ConnectivityBase request reports to: the calls every request can end in.
 */
public interface IConnectivityActivity {
    Activity getCurrentActivity();

    /**
     * The server was not reached (no HTTP status).
     */
    void onConnectionError(int statusCode);

    /**
     * The server answered with an HTTP error status.
     */
    void onBadResponse(int statusCode);
}
