/*
 * Debug logging facade. Each method does nothing unless VrSdk.isDebug() or the local debug flag is
 * true. When active, it writes to logcat, and if file logging is enabled it also queues the line
 * on FileLoggerSecondary.
 */
package com.cydetec.common.vr.logging;

import android.util.Log;

import com.cydetec.common.vr.base.VrSdk;

import java.io.PrintWriter;
import java.io.StringWriter;
import java.net.UnknownHostException;
import java.util.Collections;
import java.util.Formatter;
import java.util.IdentityHashMap;
import java.util.Set;

public class VrLog {

    private static final String TAG = "VrLog";
    public static final String cacheTag = "vr_cache";
    public static final String digTag = "vr_dig";
    public static final String rtcTag = "vr_rtc";
    public static final String errorTag = "vr_error";
    private static boolean sIsDebug;
    private static boolean fileLogEnabled;

    public static void setFileLogEnabled(boolean fileLogEnabled) {
        VrLog.fileLogEnabled = fileLogEnabled;
    }

    public static void setDebugEnabled(boolean debugEnabled) {
        sIsDebug = debugEnabled;
    }

    public static void log(String msg) {
        if (VrSdk.isDebug() || sIsDebug) {
            Log.d(TAG, msg);
            if (fileLogEnabled) {
                // findCallerElement skips the VrLog frames, so the file line names the caller.
                FileLoggerSecondary.log("%s", msg);
            }
        }
    }

    public static void d(String format, Object... params) {
        if (VrSdk.isDebug() || sIsDebug) {
            StringBuilder sb = new StringBuilder();
            Formatter formatter = new Formatter(sb);
            // Formatted here for logcat; the file logger gets the raw format and params and
            // formats them again later on its own thread.
            formatter.format(format, params);
            Log.d(TAG + "1", sb.toString());
            if (fileLogEnabled) {
                FileLoggerSecondary.log(format, params);
            }
        }
    }

    public static void error(Throwable throwable, String format, Object... params) {
        if (VrSdk.isDebug() || sIsDebug) {
            String text = getStackTraceString(throwable);
            StringBuilder sb = new StringBuilder();
            Formatter formatter = new Formatter(sb);
            formatter.format(format, params);
            // Logcat gets the message and trace in one entry, while the file gets them as two
            // separate lines.
            Log.d(TAG + "1", sb.toString() + " \n" + text);
            if (fileLogEnabled) {
                FileLoggerSecondary.log(format, params);
                FileLoggerSecondary.log("%s", text);
            }
        }
    }

    private static String getStackTraceString(Throwable tr) {
        // A null throwable gives an empty trace, so error() can be called without one.
        if (tr == null) {
            return "";
        }

        Throwable t = tr;
        Set<Throwable> seen = Collections.newSetFromMap(new IdentityHashMap<Throwable, Boolean>());
        // The identity set stops the walk if a cause chain loops back on itself.
        while (t != null && seen.add(t)) {
            // A host lookup failure anywhere in the chain shortens the result to one line. For
            // example, an IOException caused by an UnknownHostException yields only that cause's
            // class name and message.
            if (t instanceof UnknownHostException) {
                return t.getClass().getName() + ": " + t.getMessage();
            }
            t = t.getCause();
        }

        StringWriter sw = new StringWriter();
        PrintWriter pw = new PrintWriter(sw);
        tr.printStackTrace(pw);
        pw.flush();
        return sw.toString();
    }
}
