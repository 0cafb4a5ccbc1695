package com.cydetec.common.vr.cache;

import android.util.Log;

/**
 * Log of the web-resource cache, under its own tag.
 */
public class Logger {
    private static final String TAG = "vr_cache";

    public static void log(String msg) {
        Log.d(TAG, msg);
    }
}
