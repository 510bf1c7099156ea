package ir.sybevio.inside.sharedlibs.connect;

import com.android.volley.Request;
import com.android.volley.RequestQueue;
import com.android.volley.toolbox.BasicNetwork;
import com.android.volley.toolbox.DiskBasedCache;
import com.android.volley.toolbox.HurlStack;

import ir.sybevio.inside.sharedlibs.AppBase;

import java.io.File;

/**
 * The app's one Volley queue, made on first use from AppBase's context. It is built as
 * Volley.newRequestQueue builds it on API 9+ (HttpURLConnection), without that factory, whose
 * class also names the Apache HTTP client that Android no longer has.
 */
public class RequestSingleton {
    private static RequestSingleton instance;
    private final RequestQueue queue;

    private RequestSingleton() {
        File cacheDir = new File(AppBase.getAppContext().getCacheDir(), "volley");
        queue = new RequestQueue(new DiskBasedCache(cacheDir), new BasicNetwork(new HurlStack()));
        queue.start();
    }

    public static synchronized RequestSingleton getInstance() {
        if (instance == null) {
            instance = new RequestSingleton();
        }
        return instance;
    }

    public <T> void addToRequestQueue(Request<T> request) {
        queue.add(request);
    }
}
