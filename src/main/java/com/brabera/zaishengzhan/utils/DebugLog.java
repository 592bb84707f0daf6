package com.brabera.zaishengzhan.utils;

import android.util.Log;

/**
 * Log wrapper, so every project log line goes through one place.
 */
public class DebugLog {

    /**
     * Logs in every build; nothing here filters by build type.
     */
    public static void logDebug(String tag, String msg) {
        Log.d(tag, msg);
    }

    public static void logInfo(String tag, String msg) {
        Log.i(tag, msg);
    }

    public static void logError(String tag, String msg) {
        Log.e(tag, msg);
    }
}
