package com.utility;

import android.util.Log;

/**
 * Stands in for DebugLog of the maker's com.utility library (not served by any registry): debug and
 * error logging to android.util.Log, on while DEBUG is true.
 */
public class DebugLog {

    private static final String TAG = "DebugLog";

    public static boolean DEBUG = true;

    public static void logd(String message) {
        if (DEBUG) {
            Log.d(TAG, message);
        }
    }

    public static void loge(String message) {
        if (DEBUG) {
            Log.e(TAG, message);
        }
    }

    public static void loge(Throwable throwable) {
        if (DEBUG) {
            Log.e(TAG, String.valueOf(throwable.getMessage()), throwable);
        }
    }

    public static void loge(Object object) {
        loge(String.valueOf(object));
    }
}
