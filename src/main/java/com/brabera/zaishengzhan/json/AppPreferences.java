package com.brabera.zaishengzhan.json;

import android.content.Context;
import android.content.SharedPreferences;

/**
 * Process-wide singleton over one SharedPreferences file. Every write is committed synchronously.
 */
public class AppPreferences {
    private static AppPreferences instance = null;

    private static Context context;

    // Storage for a context being passed in so SharedPreferences can be
    // obtained and stored when an application instance is created.
    private static SharedPreferences prefs;

    private static String PREF_NAME = "share_waijiao";

    private AppPreferences() {
    }

    /**
     * Only the first call's context is used, and later contexts are ignored. Passing an Activity
     * keeps it referenced for the life of the process.
     */
    public static AppPreferences getInstance(Context c) {

        if (instance == null) {
            context = c;
            instance = new AppPreferences();
            // Storing the SharedPreferences when the instance is first created
            // so it can
            // be used for reading/writing.
            prefs = context.getSharedPreferences(PREF_NAME, Context.MODE_PRIVATE);
        }
        return instance;
    }


    public long getLong(String key) {
        // Returns -1 when the key is absent, so a stored -1 cannot be told apart from a missing
        // value.
        return prefs.getLong(key, -1);
    }


    public void putLong(String key, long value) {
        SharedPreferences.Editor editor = prefs.edit();
        editor.putLong(key, value);
        // commit() blocks until the value is written to disk.
        editor.commit();
    }

    public void putString(String key, String value) {
        SharedPreferences.Editor editor = prefs.edit();
        editor.putString(key, value);
        editor.commit();
    }


    public boolean getBoolean(String key, boolean b) {
        return prefs.getBoolean(key, b);
    }


    public String getString(String key) {
        // A missing key gives an empty string rather than null.
        return prefs.getString(key, "");
    }


    public void putBoolean(String key, boolean b) {
        SharedPreferences.Editor editor = prefs.edit();
        editor.putBoolean(key, b);
        editor.commit();
    }

}
