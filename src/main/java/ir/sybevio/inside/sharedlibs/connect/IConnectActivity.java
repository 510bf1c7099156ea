package ir.sybevio.inside.sharedlibs.connect;

import org.json.JSONObject;

import java.util.HashMap;

/**
 * Callbacks of Connectivity: one for each "result" the sign-in and licence service answers.
 */
public interface IConnectActivity extends IConnectivityActivity {
    void onLoginSuccessful(String apikey);

    void onQueryProductsReceived(JSONObject obj);

    void productReceived(Product old, Product newProduct);

    void onSignup(String message);

    void onUserDuplicate(String message);

    void onUserNotActivated(String message);

    void onUserWrong(String message);

    void onInvalidCredential();

    /**
     * A reply that carries a "title" shows its "message"; args holds the title.
     */
    void onMessageReceived(String message, HashMap<String, String> args);
}
