package ir.sybevio.inside.sharedlibs.connect;

import android.content.Context;
import android.content.SharedPreferences;

import com.android.volley.VolleyError;

import ir.sybevio.inside.sharedlibs.AppBase;
import ir.sybevio.inside.sharedlibs.resources.FileUtils;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.CountDownLatch;

/**
 * Prepares the app's content: copies the bundled content assets to writable storage and keeps
 * the licence service's answer about which of the app's products are unlicensed.
 */
public class Activation {
    /**
     * The asset folder of bundled content, copied under the same name into AppBase's writable
     * storage.
     */
    public static final String ASSETS_CONTENT = "content";
    private static final String PREFS_NAME = "sharedlibs_activation";
    private static final String KEY_UNLICENSED = "unlicensed";

    private final Context context;

    private Activation(Context context) {
        this.context = context;
    }

    public static Activation Builder(Context context) {
        return new Activation(context);
    }

    /**
     * Files already copied are kept (not forced).
     */
    public void copyFromAssets() {
        try {
            FileUtils.copyAssetFolder(context.getAssets(), ASSETS_CONTENT, AppBase.getWritableFile(ASSETS_CONTENT), false);
        } catch (FileUtils.NoFreeSpace e) {
            e.printStackTrace();
        }
    }

    /**
     * Asks the licence service about the app's products and keeps the unlicensed ids of an "ok"
     * answer; an error keeps the last answer. It waits for the reply, which Volley delivers on the
     * main thread, so it must run off the main thread (SplashActivity's task does).
     */
    public void updateFiles() {
        final CountDownLatch answered = new CountDownLatch(1);
        ConnectivityBase query = new ConnectivityBase(Connectivity.PLATFORM, Connectivity.METHOD_LICENCE, "activation") {
            @Override
            public void prepare(Context context) throws JSONException {
                super.prepare(context);
                request.put(Connectivity.JSON_PRODUCTS, new JSONArray().put(AppBase.getPackageName()));
            }

            @Override
            public void onResponse(JSONObject json) {
                if (JSON_OUT_RESULT_OK.equals(getSafeString(json, JSON_OUT_RESULT, null))) {
                    List<String> ids = getSafeArrayString(json, Connectivity.JSON_UNLICENSED);
                    getPreferences().edit()
                            .putString(KEY_UNLICENSED, new JSONArray(ids != null ? ids : new ArrayList<String>()).toString())
                            .apply();
                }
                answered.countDown();
            }

            @Override
            public void onErrorResponse(VolleyError error) {
                answered.countDown();
            }
        };
        query.resume();
        if (!query.prepareAndSend(context)) return;
        try {
            answered.await();
        } catch (InterruptedException e) {
            Thread.currentThread().interrupt();
        }
    }

    /**
     * The ids that the last answer left unlicensed; empty before any answer.
     */
    public List<String> getUnlicensedIdList() {
        ArrayList<String> ids = new ArrayList<>();
        try {
            JSONArray array = new JSONArray(getPreferences().getString(KEY_UNLICENSED, "[]"));
            for (int i = 0; i < array.length(); i++) {
                ids.add(array.getString(i));
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return ids;
    }

    private SharedPreferences getPreferences() {
        return context.getSharedPreferences(PREFS_NAME, Context.MODE_PRIVATE);
    }
}
