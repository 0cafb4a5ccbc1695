/*
 * Holds two process-wide source strings, both empty until set. Setters ignore null or empty input,
 * so a source can be replaced but never cleared; getSource(true) returns the secondary one, false
 * the primary.
 */
package com.cydetec.common.dig.page;

import android.text.TextUtils;

public class SourceHolder {
    private static String primarySource = "";
    private static String secondarySource = "";

    public static void setPrimarySource(String src) {
        if (!TextUtils.isEmpty(src)) {
            primarySource = src;
        }
    }

    public static void setSecondarySource(String src) {
        if (!TextUtils.isEmpty(src)) {
            secondarySource = src;
        }
    }

    public static String getPrimarySource() {
        return getSource(false);
    }

    public static String getSource(boolean convert) {
        if (convert) {
            return secondarySource;
        }
        return primarySource;
    }

}
