package com.cydetec.common.vr.util;

import java.util.Locale;

/**
 * Formats text for display: a format string with its arguments, and a link shown in a message.
 */
public class DisplayUtil {

    /**
     * Fills fmt with args; a null fmt gives "".
     */
    public static String format(String fmt, Object... args) {
        if (fmt == null) {
            return "";
        }
        return String.format(Locale.getDefault(), fmt, args);
    }

    /**
     * A link ends the message, so it is given without surrounding blanks and with a scheme.
     */
    public static String formatUrl(String url) {
        if (url == null) {
            return "";
        }
        String trimmed = url.trim();
        if (!trimmed.isEmpty() && !trimmed.contains("://")) {
            return "https://" + trimmed;
        }
        return trimmed;
    }
}
