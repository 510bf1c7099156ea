package ir.sybevio.inside.sharedlibs.connect;

import android.content.Context;

import com.android.volley.VolleyError;

import org.json.JSONException;
import org.json.JSONObject;

import java.util.HashMap;

/**
 * Client of the sign-in and licence service. Each call sends one ConnectivityBase request to
 * url_app + method and turns the reply's "result" into the IConnectActivity callbacks.
 */
public class Connectivity {
    /**
     * The setting (a system property) that points at the server, e.g.
     * -Dsharedlibs.url_app=http://127.0.0.1:8765/
     */
    public static final String URL_APP_PROPERTY = "sharedlibs.url_app";
    /**
     * The server's base URL, ending with a slash. By default this machine, where the stand-in
     * server (stubs/) listens.
     */
    public static String url_app = System.getProperty(URL_APP_PROPERTY, "http://127.0.0.1:8765/");

    public static final String PLATFORM = "android";
    public static final String METHOD_SIGNUP = "signup";
    public static final String METHOD_SIGNIN = "signin";
    public static final String METHOD_LICENCE = "licence";
    private static final String PATH_LOGIN = "login/";

    public static final String JSON_ADDRESS = "address";
    public static final String JSON_PASSWORD = "password";
    public static final String JSON_TOKEN = "token";
    public static final String JSON_MESSAGE = "message";
    public static final String JSON_TITLE = "title";
    public static final String JSON_PRODUCT = "product";
    public static final String JSON_PRODUCTS = "products";
    public static final String JSON_UNLICENSED = "unlicensed";

    public static final String JSON_OUT_RESULT_DUPLICATE = "duplicate";
    public static final String JSON_OUT_RESULT_NOT_ACTIVATED = "not_activated";
    public static final String JSON_OUT_RESULT_WRONG = "wrong";

    private final Context context;
    private final IConnectActivity connectActivity;

    public Connectivity(Context context, IConnectActivity connectActivity) {
        this.context = context;
        this.connectActivity = connectActivity;
    }

    /**
     * The web login page; RedirectFragment appends the encoded user, "/", the token and "?p=" id.
     */
    public static String getLoginURL() {
        return url_app + PATH_LOGIN;
    }

    /**
     * Asks for an account; the server sends the password to the address. "ok" hands the reply's
     * message (the address) to onSignup.
     */
    public void signup(final String address) {
        send(new Call(METHOD_SIGNUP) {
            @Override
            public void prepare(Context context) throws JSONException {
                super.prepare(context);
                request.put(JSON_ADDRESS, address);
            }

            @Override
            void onOk(JSONObject json) {
                connectActivity.onSignup(getSafeString(json, JSON_MESSAGE, address));
            }
        });
    }

    /**
     * "ok" stores the user with the reply's session id and token before onLoginSuccessful.
     */
    public void signin(final String address, final String password) {
        send(new Call(METHOD_SIGNIN) {
            @Override
            public void prepare(Context context) throws JSONException {
                super.prepare(context);
                request.put(JSON_ADDRESS, address);
                request.put(JSON_PASSWORD, password);
            }

            @Override
            void onOk(JSONObject json) {
                String token = getSafeString(json, JSON_TOKEN, null);
                new User(context).login(address, getSafeString(json, JSON_COMMON_SESSIONID, null), token);
                connectActivity.onLoginSuccessful(token);
            }
        });
    }

    /**
     * Asks the licence service about the product in use. A product named in the reply becomes the
     * current one.
     */
    public void queryActivated() {
        send(new Call(METHOD_LICENCE) {
            @Override
            void onOk(JSONObject json) {
                if (json.has(JSON_PRODUCT)) {
                    JSONObject productJson = json.optJSONObject(JSON_PRODUCT);
                    if (productJson != null) {
                        Product old = CurrentSingleton.getInstance().getCurrent();
                        Product newProduct = new Product(getSafeInteger(productJson, JSON_COMMON_APP_ID, 0));
                        CurrentSingleton.getInstance().setCurrent(newProduct);
                        connectActivity.productReceived(old, newProduct);
                    }
                }
                connectActivity.onQueryProductsReceived(json);
            }
        });
    }

    private void send(Call call) {
        // Nothing registers these requests with a screen's life, so each is resumed at once and
        // its reply is delivered as soon as it arrives.
        call.resume();
        call.prepareAndSend(context);
    }

    /**
     * One request whose reply is turned into the callbacks; "ok" is left to onOk.
     */
    private abstract class Call extends ConnectivityBase {
        Call(String method) {
            super(PLATFORM, method, method);
            activity = connectActivity;
        }

        abstract void onOk(JSONObject json);

        @Override
        public void onResponse(JSONObject json) {
            String message = getSafeString(json, JSON_MESSAGE, null);
            if (json.has(JSON_TITLE)) {
                HashMap<String, String> args = new HashMap<>();
                args.put(JSON_TITLE, getSafeString(json, JSON_TITLE, ""));
                connectActivity.onMessageReceived(message, args);
            }
            String result = getSafeString(json, JSON_OUT_RESULT, "");
            if (JSON_OUT_RESULT_OK.equals(result)) {
                onOk(json);
            } else if (JSON_OUT_RESULT_DUPLICATE.equals(result)) {
                connectActivity.onUserDuplicate(message);
            } else if (JSON_OUT_RESULT_NOT_ACTIVATED.equals(result)) {
                connectActivity.onUserNotActivated(message);
            } else if (JSON_OUT_RESULT_WRONG.equals(result)) {
                connectActivity.onUserWrong(message);
            } else if (JSON_OUT_RESULT_INVALID.equals(result)) {
                connectActivity.onInvalidCredential();
            }
        }

        @Override
        public void onErrorResponse(VolleyError error) {
            if (error.networkResponse != null) {
                activity.onBadResponse(error.networkResponse.statusCode);
            } else {
                activity.onConnectionError(0);
            }
        }
    }
}
