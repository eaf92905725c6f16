package com.bridezo.apps.android.cosplanner.utils;

import android.content.Context;
import android.content.SharedPreferences;

import java.nio.charset.StandardCharsets;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;

/**
 * Web account session (token, screen name, user, profile picture URL, premium flag), kept in
 * SharedPreferences so a login survives a restart.
 */
public class SessionData {

    private static SessionData mInstance;
    private final Context context;
    private final SharedPreferences prefs;

    private SessionData(Context context) {
        // Always the application context (see getInstance), so the singleton keeps no activity
        // alive.
        this.context = context;
        prefs = context.getSharedPreferences("SessionData", Context.MODE_PRIVATE);
    }

    public static synchronized SessionData getInstance(Context context) {
        // A new application (a new process, or a new test under Robolectric) gets a new instance.
        if (mInstance == null || mInstance.context != context.getApplicationContext())
            mInstance = new SessionData(context.getApplicationContext());
        return mInstance;
    }

    public void setSessionData(String token, String name, String user, String url, int premium) {
        // commit writes to disk before returning, so the login is saved even if the process ends
        // right after.
        prefs.edit().putString("token", token).putString("name", name).putString("user", user)
                .putString("url", url).putInt("premium", premium).commit();
    }

    public void resetSessionData() {
        // Removes every key of "SessionData", not just the token.
        prefs.edit().clear().commit();
    }

    public boolean isSessionActive() {
        // A session is active exactly when a non-empty token is stored.
        return !getSessionToken().isEmpty();
    }

    public String getSessionToken() { return prefs.getString("token", ""); }

    public String getSessionName() { return prefs.getString("name", ""); }

    public String getSessionUser() { return prefs.getString("user", ""); }

    public String getSessionUrl() { return prefs.getString("url", ""); }

    public int getSessionPremium() { return prefs.getInt("premium", 0); }

    /** The key sent with a login: the hex SHA-256 digest of the password. */
    public static String getPasswordKey(String password) {
        try {
            // UTF-8 fixes the bytes, so the digest does not depend on the platform's default
            // charset.
            byte[] digest = MessageDigest.getInstance("SHA-256").digest(password.getBytes(StandardCharsets.UTF_8));
            StringBuilder sb = new StringBuilder();
            for (byte b : digest)
                sb.append(String.format("%02x", b));
            return sb.toString();
        } catch (NoSuchAlgorithmException e) {
            // Java platforms are required to provide SHA-256.
            return "";
        }
    }
}
