package com.cydetec.common.app;

import android.content.Context;
import android.text.TextUtils;
import android.util.Log;

import com.cydetec.common.utils.device.AppUtils;

/**
 * Process helpers of the preference layer.
 */
public final class ProcessUtils {
    private ProcessUtils() {
    }

    /**
     * Whether the calling process has the given name.
     */
    public static boolean isCurrentProcess(Context context, String processName) {
        return !TextUtils.isEmpty(processName) && processName.equals(AppUtils.getCurrentProcessName(context));
    }

    /**
     * Logs an error with a message made from fmt and args.
     */
    public static void logError(String tag, Throwable t, String fmt, Object... args) {
        Log.e(tag, args == null || args.length == 0 ? fmt : String.format(fmt, args), t);
    }
}
