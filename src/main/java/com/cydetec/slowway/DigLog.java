/*
 * Static logging wrapper over android.util.Log that puts a fixed prefix before every tag. Verbose,
 * debug, info and warn output is written only while the shared debug flag is on. Error output is
 * always written and returns the result of Log.e. The flag is global to the process, so any caller
 * of setDebugEnabled, such as the UploaderClient constructor, changes logging for every user of
 * this class.
 */
package com.cydetec.slowway;

import android.util.Log;

public class DigLog {
    /**
     * Off by default, so nothing below error level is logged until setDebugEnabled(true) is
     * called.
     */
    private static boolean debugEnabled = false;
    public static final String TAG_PREFIX = "LjDigLog/";

    public static boolean isDebugEnabled() {
        return debugEnabled;
    }

    public static void setDebugEnabled(boolean debugEnabled) {
        DigLog.debugEnabled = debugEnabled;
    }


    public static void verbose(String tag, String msg) {
        if (debugEnabled) {
            // Example: tag "Client" is logged under the tag "LjDigLog/Client".
            Log.v(TAG_PREFIX + tag, msg);
        }
    }

    public static void verbose(String tag, String msg, Throwable tr) {
        if (debugEnabled) {
            Log.v(TAG_PREFIX + tag, msg, tr);
        }
    }
    public static void debug(String tag, String msg) {
        if (debugEnabled) {
            Log.d(TAG_PREFIX + tag, msg);
        }
    }

    public static void debug(String tag, String msg, Throwable tr) {
        if (debugEnabled) {
            Log.d(TAG_PREFIX + tag, msg, tr);
        }
    }

    public static void info(String tag, String msg) {
        if (debugEnabled) {
            Log.i(TAG_PREFIX + tag, msg);
        }
    }

    public static void info(String tag, String msg, Throwable tr) {
        if (debugEnabled) {
            Log.i(TAG_PREFIX + tag, msg, tr);
        }
    }

    public static void warn(String tag, String msg) {
        if (debugEnabled) {
            Log.w(TAG_PREFIX + tag, msg);
        }
    }

    public static void warn(String tag, String msg, Throwable tr) {
        if (debugEnabled) {
            Log.w(TAG_PREFIX + tag, msg, tr);
        }
    }

    public static void warn(String tag, Throwable tr) {
        if (debugEnabled) {
            Log.w(TAG_PREFIX + tag, tr);
        }
    }

    /**
     * Not gated by debugEnabled, so errors appear even when debug logging is off.
     */
    public static int error(String tag, String msg) {
        return Log.e(TAG_PREFIX + tag, msg);
    }

    public static int error(String tag, String msg, Throwable tr) {
        return Log.e(TAG_PREFIX + tag, msg, tr);
    }

}
