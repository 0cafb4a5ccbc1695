package com.cydetec.common.vr.util;

import android.text.TextUtils;

/**
 * Null-safe text for the house card: a missing orientation or button text shows as "".
 */
public class HouseOrientationFormatter {

    public static String format(String text) {
        return text == null ? "" : text.trim();
    }

    public static boolean isEmpty(String text) {
        return TextUtils.isEmpty(text) || TextUtils.isEmpty(text.trim());
    }
}
