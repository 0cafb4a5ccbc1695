/*
 * Static wrappers over android.util.Log that prefix the caller's tag with a fixed string and, for
 * most methods, print only when the public enabled flag is true. The *Format methods call
 * String.format with Locale.US only when arguments are passed, so without arguments the template
 * is printed unchanged. errorFormat and warnFormat log whatever the flag is; the *IfEnabled
 * variants add the check in front of them.
 */
package com.cydetec.sdk.analytics.util;

import android.text.TextUtils;
import android.util.Log;

import java.util.Locale;

public class AnalyticsLog {
    /**
     * Public and mutable; ViewUtils reads it directly so it can skip building messages when
     * logging is off.
     */
    public static boolean enabled = false;
    /**
     * Prepended to the caller's tag, e.g. tag "Bridge" logs under "LjTrace/LJAnalyticsLog/Bridge".
     */
    private static String TAG = "LjTrace/LJAnalyticsLog/";

    public static void info(String tag, String msg) {
        if (enabled) {
            Log.i(TAG + tag, msg);
        }
    }

    public static void debug(String tag, String msg) {
        if (enabled) {
            Log.d(TAG + tag, msg);
        }
    }

    public static void warn(String tag, String msg) {
        if (enabled) {
            Log.w(TAG + tag, msg);
        }
    }

    public static void error(String tag, String msg) {
        if (enabled) {
            Log.e(TAG + tag, msg);
        }
    }

    public static void infoFormat(String tag, String template, Object... args) {
        // A null or empty template is dropped before the enabled check.
        if (TextUtils.isEmpty(template)) {
            return;
        }
        if (enabled) {
            String msg;
            // With no args, the template is used verbatim, so a literal '%' is not parsed as a
            // format specifier.
            if (args == null || args.length == 0) {
                msg = template;
            } else {
                msg = String.format(Locale.US, template, args);
            }
            Log.i(TAG + tag, msg);
        }
    }

    public static void debugFormat(String tag, String template, Object... args) {
        if (TextUtils.isEmpty(template)) {
            return;
        }
        if (enabled) {
            String msg;
            if (args == null || args.length == 0) {
                msg = template;
            } else {
                msg = String.format(Locale.US, template, args);
            }
            Log.d(TAG + tag, msg);
        }
    }

    /**
     * Adds the enabled check that warnFormat does not make itself.
     */
    public static void warnFormatIfEnabled(String tag, String template, Object... args) {
        if (enabled) {
            warnFormat(tag, template, args);
        }
    }

    public static void errorFormatIfEnabled(String tag, String template, Object... args) {
        if (enabled) {
            errorFormat(tag, template, args);
        }
    }

    public static void infoThrowable(String tag, String msg, Throwable e) {
        // Only the Throwable's toString is appended, not its stack trace; a null e appends
        // "e:null".
        if (TextUtils.isEmpty(msg)) {
            return;
        }
        if (enabled) {
            msg = msg + " e:" + e;
            Log.i(TAG + tag, msg);
        }
    }

    public static void debugThrowable(String tag, String msg, Throwable e) {
        if (TextUtils.isEmpty(msg)) {
            return;
        }
        if (enabled) {
            msg = msg + " e:" + e;
            Log.d(TAG + tag, msg);
        }
    }

    public static void warnThrowable(String tag, String msg, Throwable e) {
        if (enabled) {
            msg = msg + " e:" + e;
            Log.w(tag, msg);
        }
    }

    public static void errorThrowable(String tag, String msg, Throwable e) {
        if (enabled) {
            msg = msg + " e:" + e;
            Log.e(tag, msg);
        }
    }

    /**
     * Logs even when enabled is false; use errorFormatIfEnabled for gated output.
     */
    public static void errorFormat(String tag, String template, Object... args) {
        if (TextUtils.isEmpty(template)) {
            return;
        }
        String msg;
        if (args == null || args.length == 0) {
            msg = template;
        } else {
            msg = String.format(Locale.US, template, args);
        }
        Log.e(TAG + tag, msg);
    }

    public static void warnFormat(String tag, String template, Object... args) {
        if (TextUtils.isEmpty(template)) {
            return;
        }
        String msg;
        if (args == null || args.length == 0) {
            msg = template;
        } else {
            msg = String.format(Locale.US, template, args);
        }
        Log.w(TAG + tag, msg);
    }
}
