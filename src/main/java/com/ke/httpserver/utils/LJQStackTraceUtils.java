/*
 * Formats a throwable with its chain of causes, or the current thread's stack, as text with one
 * line per header or frame, stopping once maxLines lines are written. getStackTrace and
 * getCurrentThreadStackTrace both count lines as they go, and the shared append helper decides
 * whether the next line still fits.
 */
package com.ke.httpserver.utils;

import java.util.Collections;
import java.util.IdentityHashMap;
import java.util.Set;

/**
 * Stack traces as text, one frame a line; maxLines -1 (or any value below 1) means all lines.
 */
public class LJQStackTraceUtils {

    public static String getStackTrace(Throwable throwable, int maxLines) {
        if (throwable == null) {
            return "";
        }
        StringBuilder builder = new StringBuilder();
        int lines = 0;
        Throwable cause = throwable;
        // Identity set of the causes already printed, so a cycle in the cause chain ends the loop
        // instead of repeating forever.
        Set<Throwable> seen = Collections.newSetFromMap(new IdentityHashMap<Throwable, Boolean>());
        while (cause != null && seen.add(cause)) {
            if (!append(builder, (cause == throwable ? "" : "Caused by: ") + cause, ++lines, maxLines)) {
                break;
            }
            boolean full = false;
            for (StackTraceElement element : cause.getStackTrace()) {
                if (!append(builder, "\tat " + element, ++lines, maxLines)) {
                    full = true;
                    break;
                }
            }
            // The walk ends once the limit is hit, or when a throwable names itself as its own
            // cause.
            cause = full || cause.getCause() == cause ? null : cause.getCause();
        }
        return builder.toString();
    }

    public static String getCurrentThreadStackTrace(int maxLines) {
        StringBuilder builder = new StringBuilder();
        int lines = 0;
        for (StackTraceElement element : Thread.currentThread().getStackTrace()) {
            if (!append(builder, "\tat " + element, ++lines, maxLines)) {
                break;
            }
        }
        return builder.toString();
    }

    private static boolean append(StringBuilder builder, String line, int lineNo, int maxLines) {
        if (maxLines > 0 && lineNo > maxLines) {
            return false;
        }
        builder.append(line).append('\n');
        return true;
    }
}
