/*
 * Keeps one stored login (user address, session id and login token) in a private SharedPreferences
 * file, and each getter returns null for a value never stored. login writes all three values in
 * one edit, logout empties the file, and logged needs a non-empty user and session id.
 */
package ir.sybevio.inside.sharedlibs.connect;

import android.content.Context;
import android.content.SharedPreferences;

import ir.sybevio.inside.sharedlibs.$;

/**
 * The stored login (user address, session id and login token), kept in SharedPreferences.
 */
public class User {
    /**
     * Every User built on any context opens this same file, so all instances see one shared login.
     */
    private static final String PREFS_NAME = "sharedlibs_user";
    private static final String KEY_USER = "user";
    private static final String KEY_SESSION_ID = "session_id";
    private static final String KEY_TOKEN = "token";

    private final SharedPreferences preferences;

    public User(Context context) {
        preferences = context.getSharedPreferences(PREFS_NAME, Context.MODE_PRIVATE);
    }

    public String getUser() {
        return preferences.getString(KEY_USER, null);
    }

    public String getSessionID() {
        return preferences.getString(KEY_SESSION_ID, null);
    }

    public String getLoginToken() {
        return preferences.getString(KEY_TOKEN, null);
    }

    /**
     * Logged when a user and its session id are stored.
     */
    public boolean logged() {
        // The token does not count here: a stored user and session id with no token still report
        // as logged.
        return $.notEmpty(getUser()) && $.notEmpty(getSessionID());
    }

    /**
     * Stores a successful sign-in.
     */
    public void login(String user, String sessionID, String token) {
        // apply updates the in-memory values at once and writes to disk later, so a getter called
        // right after login already sees the new values.
        preferences.edit()
                .putString(KEY_USER, user)
                .putString(KEY_SESSION_ID, sessionID)
                .putString(KEY_TOKEN, token)
                .apply();
    }

    public void logout() {
        // clear drops every key in the file, not only the three this class writes.
        preferences.edit().clear().apply();
    }
}
