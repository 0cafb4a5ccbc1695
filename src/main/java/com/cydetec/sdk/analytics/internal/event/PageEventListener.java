package com.cydetec.sdk.analytics.internal.event;

import android.app.Activity;

/**
 * Receives page enter and leave, and app start and stop, each with a state of "1" (enter, start)
 * or "0" (leave, stop).
 */
public interface PageEventListener {
    void onActivityResumed(Activity activity, String state);

    void onActivityPaused(Activity activity, String state);

    void onAppStartStop(String state);
}
