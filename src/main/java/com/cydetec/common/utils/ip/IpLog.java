/*
 * Logging helpers under the tag LJIP that write to Logcat only while IpLocator.isDebug() is true.
 * Each level has a plain form and a varargs form. The varargs form ignores a null message, formats
 * with Locale.US only when arguments are given, and otherwise logs the message unchanged. A call
 * with only a message resolves to the plain form.
 */
package com.cydetec.common.utils.ip;

import android.util.Log;

import java.util.Locale;

public class IpLog {
    public static final String TAG = "LJIP";

    public static void info(String msg) {
        if (IpLocator.isDebug()) {
            // Passes a null throwable, so only the message is logged.
            Log.i(TAG, msg, null);
        }
    }

    public static void debug(String msg) {
        if (IpLocator.isDebug()) {
            Log.d(TAG, msg, null);
        }
    }

    public static void warn(String msg) {
        if (IpLocator.isDebug()) {
            Log.w(TAG, msg, null);
        }
    }

    public static void error(String msg) {
        if (IpLocator.isDebug()) {
            Log.e(TAG, msg, null);
        }
    }

    public static void info(String msg, Object... args) {
        if (IpLocator.isDebug()) {
            // Returns before reaching Log, so a null message produces no output.
            if (msg == null)
                return;
            // Without arguments the message never goes through String.format, so a literal % is
            // logged as written. Locale.US keeps formatted numbers the same on any device locale.
            if (args != null && args.length != 0)
                Log.i(TAG, String.format(Locale.US, msg, args));
            else
                Log.i(TAG, msg);
        }
    }

    public static void debug(String msg, Object... args) {
        if (IpLocator.isDebug()) {
            if (msg == null)
                return;
            if (args != null && args.length != 0)
                Log.d(TAG, String.format(Locale.US, msg, args));
            else
                Log.d(TAG, msg);
        }
    }

    public static void warn(String msg, Object... args) {
        if (IpLocator.isDebug()) {
            if (msg == null)
                return;
            if (args != null && args.length != 0)
                Log.w(TAG, String.format(Locale.US, msg, args));
            else
                Log.w(TAG, msg);
        }
    }

    public static void error(String msg, Object... args) {
        if (IpLocator.isDebug()) {
            if (msg == null)
                return;
            if (args != null && args.length != 0)
                Log.e(TAG, String.format(Locale.US, msg, args));
            else
                Log.e(TAG, msg);
        }
    }
}
