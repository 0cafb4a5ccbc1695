/*
 * Suppresses repeated clicks with one gate shared by every View: the first click closes it and
 * posts a task that reopens it. Any click handled before that task runs on the UI thread's queue
 * is reported as a duplicate.
 */
package com.cydetec.sdk.analytics.internal.util;

import android.support.annotation.NonNull;
import android.view.View;

import com.cydetec.sdk.analytics.internal.view.ViewIdExtractor;
import com.cydetec.sdk.analytics.util.AnalyticsLog;

/**
 * 检测重复点击事件
 */
public class DuplicateClickDetector {
    private static final String TAG = "DuplicateClickEventDetector";
    private static final Runnable resetClickGate = new Runnable() {
        @Override
        public void run() {
            allowClick = true;
        }
    };

    private static boolean allowClick = true;

    /**
     * 判断是否为重复点击事件：在 View 投递的重置任务执行之前，后续的点击都视为重复。
     *
     * @param v View
     * @return 重复点击时返回 true
     */
    public static boolean isDuplicateClick(@NonNull View v) {
        if (!allowClick) {
            AnalyticsLog.debug(TAG, "skip duplicate onClick event: viewId: " + ViewIdExtractor.extractViewId(v));
            return true;
        }
        allowClick = false;
        // The reset is queued behind work already pending, so clicks delivered in the same burst,
        // even on other views, are treated as repeats.
        v.post(resetClickGate);
        return false;
    }
}
