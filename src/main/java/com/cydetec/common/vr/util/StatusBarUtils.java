/*
 * Measures the status bar from the top of the window's visible frame, and falls back to the
 * platform dimension resource when that top is 0.
 */
package com.cydetec.common.vr.util;

import android.app.Activity;
import android.graphics.Rect;

/**
 * Height of the status bar, in pixels.
 */
public class StatusBarUtils {

    public static int getStatusBarHeight(Activity activity) {
        Rect frame = new Rect();
        activity.getWindow().getDecorView().getWindowVisibleDisplayFrame(frame);
        if (frame.top > 0) {
            return frame.top;
        }
        int resId = activity.getResources().getIdentifier("status_bar_height", "dimen", "android");
        // 0 when that resource is not found either.
        return resId > 0 ? activity.getResources().getDimensionPixelSize(resId) : 0;
    }
}
