package com.cydetec.sdk.analytics.internal.event;

import android.app.Activity;

/**
 * Receives activity resume and pause, and page-name changes, each with a page tag.
 */
public interface PageEventListener {
    void onActivityResumed(Activity activity, String tag);

    void onActivityPaused(Activity activity, String tag);

    void onPageNameChanged(String tag);
}
