/*
 * Named API-level constants for levels 8 to 23, plus four checks that compare the running device's
 * SDK level with a given level so callers can gate code by platform version.
 */
package com.cydetec.common.vr.util;

import android.os.Build;

public class AndroidVersion {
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
     * Read once when the class initialises, and all four checks compare against this cached value.
     */
    private static final int SDK_INT = Build.VERSION.SDK_INT;

    /**
     * On an API 21 device, isAtLeast(21) and isAtMost(21) are true, while isAbove(21) and
     * isBelow(21) are false.
     */
    public static boolean isAtLeast(int buildCode) {
        return SDK_INT >= buildCode;
    }

    public static boolean isAbove(int buildCode) {
        return SDK_INT > buildCode;
    }

    public static boolean isAtMost(int buildCode) {
        return SDK_INT <= buildCode;
    }

    public static boolean isBelow(int buildCode) {
        return SDK_INT < buildCode;
    }

}
