package com.cydetec.common.utils.image;

import java.util.Locale;

/**
 * String helpers of the common utilities.
 */
public final class StringUtils {
    private StringUtils() {
    }

    public static boolean isEmpty(CharSequence str) {
        return str == null || str.length() == 0;
    }

    /**
     * Turns a class name as written in files or paths ("com/foo/Bar.class", " com.foo.Bar ") into
     * the binary name Class.forName expects ("com.foo.Bar").
     */
    public static String normalize(String className) {
        if (className == null) {
            return null;
        }
        String name = className.trim();
        if (name.endsWith(".class")) {
            name = name.substring(0, name.length() - ".class".length());
        }
        return name.replace('/', '.');
    }

    /**
     * String.format with a fixed locale, so numbers read the same on every device.
     */
    public static String format(String format, Object... args) {
        return String.format(Locale.US, format, args);
    }
}
