/*
 * Compares the running device's API level against a given level, so callers can branch on platform
 * version, using the named constants as arguments.
 */
package com.cydetec.common.utils.sdk;

import android.os.Build;

public class SdkVersion {
    public static final int API_LEVEL_8 = 8;
    public static final int API_LEVEL_9 = 9;
    public static final int API_LEVEL_10 = 10;
    public static final int API_LEVEL_11 = 11;
    public static final int API_LEVEL_12 = 12;
    public static final int API_LEVEL_13 = 13;
    public static final int API_LEVEL_14 = 14;
    public static final int API_LEVEL_15 = 15;
    public static final int API_LEVEL_16 = 16;
    public static final int API_LEVEL_17 = 17;
    public static final int API_LEVEL_18 = 18;
    public static final int API_LEVEL_19 = 19;
    public static final int API_LEVEL_20 = 20;
    public static final int API_LEVEL_21 = 21;
    public static final int API_LEVEL_22 = 22;
    public static final int API_LEVEL_23 = 23;

    /**
     * Read once when the class initializes; every comparison below uses this cached value.
     */
    private static final int SDK_INT = Build.VERSION.SDK_INT;

    /**
     * SDK VERSION >= 输入SDK VERSION
     */
    public static boolean isAtLeast(int version) {
        // For example, on API 23, isAtLeast(API_LEVEL_23) is true while isAbove(API_LEVEL_23) is
        // false.
        return SDK_INT >= version;
    }

    /**
     * SDK VERSION > 输入SDK VERSION
     */
    public static boolean isAbove(int version) {
        return SDK_INT > version;
    }

    /**
     * SDK VERSION <= 输入SDK VERSION
     */
    public static boolean isAtMost(int version) {
        // isAtMost and isBelow are the exact complements of isAbove and isAtLeast, respectively.
        return SDK_INT <= version;
    }

    /**
     * SDK VERSION < 输入SDK VERSION
     */
    public static boolean isBelow(int version) {
        return SDK_INT < version;
    }
}
