/*
 * Reads the display size in pixels from the resources' display metrics, and tells portrait from
 * landscape by the current configuration.
 */
package com.cydetec.common.vr.util;

import android.app.Activity;
import android.content.Context;
import android.content.res.Configuration;

/**
 * Display size in pixels and orientation.
 */
public class ScreenUtil {

    public static int getDisplayWidth(Context context) {
        return context.getResources().getDisplayMetrics().widthPixels;
    }

    public static int getDisplayHeight(Context context) {
        return context.getResources().getDisplayMetrics().heightPixels;
    }

    /**
     * Any orientation other than landscape, including an undefined one, counts as portrait.
     */
    public static boolean isPortrait(Activity activity) {
        return activity.getResources().getConfiguration().orientation != Configuration.ORIENTATION_LANDSCAPE;
    }
}
