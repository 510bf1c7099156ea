/*
 * Base for JSON POST requests to the app server whose results survive while a screen is hidden.
 * prepare builds a common body with platform, application id and device id, plus username and
 * session id when they are present. send posts that body through the shared request queue. The
 * inner listener and errorListener route each result: while the instance is resumed it goes
 * straight to the overridable onResponse or onErrorResponse; otherwise it is stored in static
 * per-key caches and also handed to whichever instance is active under the same key. resume
 * replays and empties those caches, and the pause, cancel and clear state changes all happen under
 * the static eventLock.
 */
package ir.sybevio.inside.sharedlibs.connect;

import android.content.Context;
import android.provider.Settings;
import android.util.Log;

import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.JsonObjectRequest;

import ir.sybevio.inside.sharedlibs.$;

import java.util.ArrayList;
import java.util.LinkedList;
import java.util.List;
import java.util.concurrent.ConcurrentHashMap;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * @class ConnectivityBase
 * @brief is a base class for all connectivity's classes
 * Remarks: Each derived class must send a request with method :  send
 * and get response with onResponse and onErrorResponse method
 */
public abstract class ConnectivityBase implements Response.Listener<JSONObject>, Response.ErrorListener {
    private static final String TAG = "CONNECTIVITY";

    /**
     * Keys of the common fields that prepare writes into every request body.
     */
    public static final String JSON_COMMON_DEVID = "device_id";
    public static final String JSON_COMMON_USERLOGIN = "username";
    public static final String JSON_COMMON_SESSIONID = "session_id";
    public static final String JSON_COMMON_APP_ID = "application_id";

    /**
     * Server reply key and its values; forceLogin treats only the value "ok" as a logged-in
     * result.
     */
    public static final String JSON_OUT_RESULT = "result";
    public static final String JSON_OUT_RESULT_OK = "ok";
    public static final String JSON_OUT_RESULT_INVALID = "invalid";

    public static final String JSON_COMMON_PLATFORM = "platform";

    /**
     * Any JSONException from the lookup, such as a missing key, is swallowed and defaultVal is
     * returned instead.
     */
    public static String getSafeString(JSONObject obj, String name, String defaultVal) {
        String str = defaultVal;
        try {
            str = obj.getString(name);
        } catch (JSONException e) {
        }
        return str;
    }

    /**
     * Same pattern for long values: a missing or unconvertible entry yields defaultVal, which may
     * itself be null.
     */
    public static Long getSafeLong(JSONObject obj, String name, Long defaultVal) {
        Long str = defaultVal;
        try {
            str = obj.getLong(name);
        } catch (JSONException e) {
        }
        return str;
    }

    /**
     * Same pattern for int values, falling back to defaultVal on any JSONException.
     */
    public static Integer getSafeInteger(JSONObject obj, String name, Integer defaultVal) {
        Integer str = defaultVal;
        try {
            str = obj.getInt(name);
        } catch (JSONException e) {
        }
        return str;
    }

    /**
     * Same pattern for boolean values, falling back to defaultVal on any JSONException.
     */
    public static Boolean getSafeBoolean(JSONObject obj, String name, Boolean defaultVal) {
        Boolean str = defaultVal;
        try {
            str = obj.getBoolean(name);
        } catch (JSONException e) {
        }
        return str;
    }

    /**
     * Returns null, not an empty list, when the key is missing, is not an array, or the array is
     * empty. Elements that are not JSON objects are skipped, so for [{...}, 5, {...}] the list
     * holds two entries.
     */
    public static ArrayList<JSONObject> getSafeArray(JSONObject jsonObject, String s) {
        JSONArray jsonArray;
        ArrayList<JSONObject> arrayList = null;
        try {
            jsonArray = jsonObject.getJSONArray(s);
        } catch (JSONException e) {
            return arrayList;
        }

        if (jsonArray.length() != 0) {
            arrayList = new ArrayList<>(jsonArray.length());

            for (int i = 0; i < jsonArray.length(); i++) {
                try {
                    arrayList.add(jsonArray.getJSONObject(i));
                } catch (JSONException e) {

                }
            }
        }
        return arrayList;
    }

    /**
     * Unlike getSafeArray, a null object or an absent key returns null before any lookup. An empty
     * array also gives null, and an element whose getString fails is logged and skipped.
     */
    public static ArrayList<String> getSafeArrayString(JSONObject jsonObject, String s) {
        ArrayList<String> array = null;
        if (jsonObject == null)
            return array;

        if (!jsonObject.has(s))
            return array;

        JSONArray jsonArray = null;
        try {
            jsonArray = jsonObject.getJSONArray(s);
        } catch (JSONException e) {
            return array;
        }

        if (jsonArray.length() != 0) {
            array = new ArrayList<>(jsonArray.length());

            for (int i = 0; i < jsonArray.length(); i++) {
                try {
                    array.add(jsonArray.getString(i));
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }
        }
        return array;
    }

    /**
     * @brief is a connect on listener. by default will call public event
     */
    Response.Listener<JSONObject> listener = new Response.Listener<JSONObject>() {
        @Override
        public void onResponse(JSONObject response) {
            // Cleared first, so hasActiveRequest reports false even when the result is dropped
            // below.
            currentRequest = null;
            synchronized (eventLock) {
                // A canceled instance discards every later result; no method in this class resets
                // mCanceled.
                if (mCanceled)
                    return;
            }

            if (mResumed) {
                ConnectivityBase.this.onResponse(response);
            } else {
                // When paused, the result is kept for this instance's next resume and is also
                // delivered at once to the instance currently registered in activeList under the
                // same key, if there is one.
                ConnectivityBase.this.addResponseToCache(response);
                ConnectivityBase connectivity = activeList.get(mUniqueID);
                if (connectivity != null) {
                    connectivity.onResponse(response);
                }
            }
        }
    };
    /**
     * @brief is a connect on error listener. by default will call public event
     */
    Response.ErrorListener errorListener = new Response.ErrorListener() {
        // Mirrors listener for failures, using the error cache and onErrorResponse instead.
        @Override
        public void onErrorResponse(VolleyError volleyError) {
            currentRequest = null;
            synchronized (eventLock) {
                if (mCanceled)
                    return;
            }

            if (mResumed) {
                ConnectivityBase.this.onErrorResponse(volleyError);
            } else {
                ConnectivityBase.this.addErrorToCache(volleyError);
                ConnectivityBase connectivity = activeList.get(mUniqueID);
                if (connectivity != null) {
                    connectivity.onErrorResponse(volleyError);
                }
            }
        }
    };
    /**
     * @brief is a common object that contain device_id, session_id, username and other common required fields
     */
    protected JSONObject request;
    /**
     * @brief common auth activity
     */
    protected IConnectivityActivity activity;
    /**
     * Static and keyed by mUniqueID, so every instance built with the same class and
     * requestUniqueID shares one response cache, one error cache and one activeList slot.
     */
    private static ConcurrentHashMap<String, List<JSONObject>> eventCacheBus = new ConcurrentHashMap<>();
    private static ConcurrentHashMap<String, List<VolleyError>> eventErrorCacheBus = new ConcurrentHashMap<>();
    /**
     * Holds an instance only between its resume and its pause or cancel; the listeners look here
     * for a live receiver.
     */
    private static ConcurrentHashMap<String, ConnectivityBase> activeList = new ConcurrentHashMap<>();
    /**
     * @brief is the server url
     */
    private final String url = Connectivity.url_app;
    /**
     * @brief is the server method
     */
    private final String method;
    /**
     * @brief is a platform
     */
    private final String platform;

    /**
     * Subclass simple name, a dot, then requestUniqueID; for example, a subclass named Sync built
     * with ID "1" gets "Sync.1".
     */
    private final String mUniqueID;
    /**
     * Volatile because the request callbacks read these flags from outside the lifecycle calls
     * that set them.
     */
    private volatile boolean mCanceled;
    private volatile boolean mResumed;
    /**
     * A single lock for all instances; it guards the LinkedList caches, which are not thread-safe,
     * and the resume, pause and cancel state changes.
     */
    protected final static Object eventLock = new Object();
    private JsonObjectRequest currentRequest = null;

    /**
     * @param platform is the platform name sent with each request
     * @param method   is the server method appended to the url
     */
    public ConnectivityBase(String platform, String method, String requestUniqueID) {
        this.platform = platform;
        this.method = method;
        mResumed = false;

        mUniqueID = getClass().getSimpleName() + "." + requestUniqueID;
        // The caches are created only for the first instance with a given key; later instances
        // reuse those lists, including anything already cached in them.
        if ($.notEmpty(mUniqueID) && !eventCacheBus.containsKey(mUniqueID)) {
            Log.v(TAG, "create bus for : " + mUniqueID);
            eventCacheBus.put(mUniqueID, new LinkedList<JSONObject>());
            eventErrorCacheBus.put(mUniqueID, new LinkedList<VolleyError>());
        }
    }

    /**
     * send with common vars
     *
     * @param context
     * @return true if the request was prepared and sent
     */
    public boolean prepareAndSend(Context context) {
        // Returns false only when prepare throws a JSONException, and in that case send is not
        // called.
        boolean ret = false;
        try {
            prepare(context);
            send();
            ret = true;
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return ret;
    }

    /**
     * prepare method set common parameters like: platform, application_id, device_id, username, session_id
     *
     * @param context
     * @throws JSONException
     */
    public void prepare(Context context) throws JSONException {
        // A fresh object on each call, so fields from an earlier request do not carry over.
        request = new JSONObject();
        request.put(JSON_COMMON_PLATFORM, platform);

        // application_id falls back to 0 when the current application is not available
        int appID = 0;
        try {
            appID = CurrentSingleton.getInstance().getCurrent().getApplicationID();
        } catch (Exception e) {

        }
        request.put(JSON_COMMON_APP_ID, appID);

        String androidDeviceId = getAndroidDeviceId(context);
        request.put(JSON_COMMON_DEVID, androidDeviceId);
        User user = new User(context);
        String userlogin = user.getUser();
        String sessionid = user.getSessionID();

        if ($.notEmpty(userlogin))
            request.put(JSON_COMMON_USERLOGIN, userlogin);
        if ($.notEmpty(sessionid))
            request.put(JSON_COMMON_SESSIONID, sessionid);
    }

    /**
     * @param context
     * @return device id
     */
    private String getAndroidDeviceId(Context context) {
        // Returns an empty string when the Settings lookup throws, so the request still goes out
        // with an empty device_id.
        String android_id = "";
        try {
            android_id = Settings.Secure.getString(context.getContentResolver(), Settings.Secure.ANDROID_ID);
        } catch (Exception e) {
            e.printStackTrace();
        }
        return android_id;
    }

    /**
     * True from send until a result arrives, or until clear or cancel drops the request.
     */
    public boolean hasActiveRequest() {
        return currentRequest != null;
    }

    public String getMethod() {
        return method;
    }

    /**
     * @return app url made of the server url and the method
     */
    private String getAppURL() {
        // No separator is inserted between the server url and the method.
        return url + method;
    }

    /**
     * @brief send is a method that send json post to the server
     */
    public void send() {
        // clear cancels any in-flight request and empties this key's caches, so only the newest
        // request's results reach the callbacks.
        clear();

        // With a non-null body this Volley constructor issues a POST, so request must already be
        // filled, as prepareAndSend does by calling prepare first.
        JsonObjectRequest jsonObjReq = new JsonObjectRequest(getAppURL(), request, listener, errorListener);
        currentRequest = jsonObjReq;
        Log.v(getClass().getSimpleName(), "send request");
        RequestSingleton.getInstance().addToRequestQueue(jsonObjReq);
    }

    private void addErrorToCache(VolleyError error) {
        Log.v(TAG, "one error cached for " + mUniqueID);
        // The null check skips caching when no bus exists for this key.
        List<VolleyError> cache = eventErrorCacheBus.get(mUniqueID);

        if (cache != null) {
            synchronized (eventLock) {
                cache.add(error);
            }
        }
    }


    private void addResponseToCache(JSONObject response) {
        Log.v(TAG, "one response cached for " + mUniqueID);
        List<JSONObject> cache = eventCacheBus.get(mUniqueID);
        if (cache != null) {
            synchronized (eventLock) {
                cache.add(response);
            }
        }
    }

    /**
     * Empty defaults that subclasses override; results arrive here either from the request
     * listeners or from resume's replay.
     */
    public void onErrorResponse(VolleyError error) {
    }

    public void onResponse(JSONObject json) {
    }


    /**
     * check for login validation
     *
     * @param json is a input response
     * @return true if user is logged in
     */
    protected boolean forceLogin(JSONObject json) {
        // Returns true only when result is the string "ok"; for example, {"result":"invalid"} or a
        // reply without result calls onAuthError and returns false. If result cannot be read as a
        // string, onErrorResponse is called first and onAuthError still follows.
        if (json != null && json.has(JSON_OUT_RESULT)) {
            String resultString = null;
            try {
                resultString = json.getString(JSON_OUT_RESULT);
            } catch (JSONException e) {
                e.printStackTrace();
                onErrorResponse(new VolleyError("Unknown JSON Response"));
            }
            if (JSON_OUT_RESULT_OK.equals(resultString)) {
                return true;
            }
        }
        onAuthError();
        return false;
    }

    public void onAuthError() {
    }

    /**
     * Both this and isActive only test activeList membership, so an instance counts as active only
     * between resume and pause or cancel.
     */
    protected static synchronized boolean isClassActive(final String uniqueID) {
        return activeList.containsKey(uniqueID);
    }

    public synchronized boolean isActive() {
        return isClassActive(mUniqueID);
    }

    public synchronized void pause() {
        Log.v(TAG, mUniqueID + " paused");
        synchronized (eventLock) {
            // From here on, the listeners send new results to the caches instead of to onResponse.
            mResumed = false;
            activeList.remove(mUniqueID);

        }
    }

    public synchronized void resume() {
        Log.v(TAG, mUniqueID + " resumed");
        synchronized (eventLock) {
            mResumed = true;

            // Cached responses are replayed before cached errors, each in arrival order, and both
            // lists are emptied afterwards.
            List<JSONObject> cache = eventCacheBus.get(mUniqueID);
            if (cache != null) {
                Log.v(TAG, "there is " + cache.size() + " of cache for  : " + mUniqueID);
                for (JSONObject obj : cache) {
                    onResponse(obj);
                }
                cache.clear();
            }

            List<VolleyError> errorCache = eventErrorCacheBus.get(mUniqueID);
            if (errorCache != null) {
                Log.v(TAG, "there is " + errorCache.size() + " of cache for  : " + mUniqueID);
                for (VolleyError error : errorCache) {
                    onErrorResponse(error);
                }
                errorCache.clear();
            }

            // Registered last, after the replay, so the listeners forward results to this instance
            // only once its backlog has been delivered.
            activeList.put(mUniqueID, this);
        }
    }

    /**
     * Like clear, but it also sets mCanceled and leaves activeList, so nothing further reaches any
     * callback of this instance.
     */
    public synchronized void cancel() {
        synchronized (eventLock) {
            mCanceled = true;
            if (currentRequest != null) {
                currentRequest.cancel();
                currentRequest = null;
            }
            List<JSONObject> cache = eventCacheBus.get(mUniqueID);
            if (cache != null) {
                cache.clear();
            }
            List<VolleyError> errorCache = eventErrorCacheBus.get(mUniqueID);
            if (errorCache != null) {
                errorCache.clear();
            }
            activeList.remove(mUniqueID);
        }
    }

    /**
     * Drops the in-flight request and the shared cached results for this key but keeps the
     * mCanceled and activeList state; send calls it before each request.
     */
    public synchronized void clear() {
        synchronized (eventLock) {
            if (currentRequest != null) {
                currentRequest.cancel();
                currentRequest = null;
            }

            List<JSONObject> cache = eventCacheBus.get(mUniqueID);
            if (cache != null) {
                cache.clear();
            }
            List<VolleyError> errorCache = eventErrorCacheBus.get(mUniqueID);
            if (errorCache != null) {
                errorCache.clear();
            }
        }
    }

}
