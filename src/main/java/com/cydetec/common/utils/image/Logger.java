package com.cydetec.common.utils.image;

import android.util.Log;

/**
 * Log helper of the common utilities; every call goes to android.util.Log under the given tag.
 */
public final class Logger {
    private static final String TAG = "CommonUtils";

    private Logger() {
    }

    public static void i(String tag, String msg) {
        Log.i(tag, String.valueOf(msg));
    }

    public static void info(String tag, String msg) {
        Log.i(tag, String.valueOf(msg));
    }

    public static void debug(String tag, String msg) {
        Log.d(tag, String.valueOf(msg));
    }

    public static void warn(String tag, String msg) {
        Log.w(tag, String.valueOf(msg));
    }

    public static void error(String tag, String msg) {
        Log.e(tag, String.valueOf(msg));
    }

    public static void error(String tag, String msg, Throwable t) {
        Log.e(tag, String.valueOf(msg), t);
    }

    public static void logError(String tag, String msg) {
        Log.e(tag, String.valueOf(msg));
    }

    public static void log(String tag, String msg) {
        Log.d(tag, String.valueOf(msg));
    }

    public static void log(String tag, String msg, Throwable t) {
        Log.d(tag, String.valueOf(msg), t);
    }

    /**
     * Logs a throwable at an android.util.Log priority (2 VERBOSE .. 7 ASSERT); other values log
     * at DEBUG.
     */
    public static void log(Throwable t, int level) {
        int priority = level >= Log.VERBOSE && level <= Log.ASSERT ? level : Log.DEBUG;
        Log.println(priority, TAG, Log.getStackTraceString(t));
    }
}
