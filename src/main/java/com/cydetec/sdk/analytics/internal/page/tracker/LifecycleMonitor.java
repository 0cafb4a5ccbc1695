package com.cydetec.sdk.analytics.internal.page.tracker;

import android.app.Activity;
import android.app.Application;
import android.content.Context;
import android.os.Bundle;
import android.support.annotation.NonNull;

import com.cydetec.sdk.analytics.internal.dispatch.EventListenerDispatcher;
import com.cydetec.sdk.analytics.util.AnalyticsLog;
import com.prirevio.viewtracker.internal.ui.TrackerFrameLayout;

/**
 * 监听 Activity 生命周期: feeds ActivityPageTracker and drives the page enter/leave and app
 * start/stop events through EventListenerDispatcher, whose String argument is the state, "1"
 * start and "0" stop.
 */
public class LifecycleMonitor implements Application.ActivityLifecycleCallbacks {

    private static final String TAG = "LifecycleMonitor";

    private static class InstanceHolder {
        static final LifecycleMonitor INSTANCE = new LifecycleMonitor();
    }

    public static LifecycleMonitor getInstance() {
        return InstanceHolder.INSTANCE;
    }

    private Application registeredOn;
    /**
     * Started and not yet stopped activities; the app is in the foreground while it is above 0.
     */
    private int startedCount;

    private LifecycleMonitor() {
    }

    /**
     * Registers once on the Application of the given context; later calls for it do nothing.
     */
    public synchronized void register(@NonNull Context context) {
        Context app = context.getApplicationContext();
        if (app == registeredOn) {
            return;
        }
        if (!(app instanceof Application)) {
            AnalyticsLog.warn(TAG, "no Application to register on: " + app);
            return;
        }
        ((Application) app).registerActivityLifecycleCallbacks(this);
        registeredOn = (Application) app;
        startedCount = 0;
    }

    @Override
    public void onActivityCreated(Activity activity, Bundle savedInstanceState) {
        ActivityPageTracker.getInstance().onStateChanged(activity, ActivityPageTracker.STATE_CREATED);
    }

    @Override
    public void onActivityStarted(Activity activity) {
        ActivityPageTracker.getInstance().onStateChanged(activity, ActivityPageTracker.STATE_STARTED);
        if (startedCount++ == 0) {
            // 应用进入前台
            EventListenerDispatcher.getInstance().onAppStartStop("1");
        }
    }

    @Override
    public void onActivityResumed(Activity activity) {
        ActivityPageTracker.getInstance().onStateChanged(activity, ActivityPageTracker.STATE_RESUMED);
        EventListenerDispatcher.getInstance().onActivityResumed(activity, "1");
        // exposure detection watches the page while ViewTrackerConfig.trackerExposureOpen is on
        TrackerFrameLayout.attach(activity);
    }

    /**
     * Page leave goes through onActivityResumed with "0", which first reports the page's list and
     * scroll depth (AdapterTracker) and then the leave event.
     */
    @Override
    public void onActivityPaused(Activity activity) {
        ActivityPageTracker.getInstance().onStateChanged(activity, ActivityPageTracker.STATE_PAUSED);
        EventListenerDispatcher.getInstance().onActivityResumed(activity, "0");
    }

    @Override
    public void onActivityStopped(Activity activity) {
        ActivityPageTracker.getInstance().onStateChanged(activity, ActivityPageTracker.STATE_STOPPED);
        if (startedCount > 0 && --startedCount == 0) {
            // 应用进入后台
            EventListenerDispatcher.getInstance().onAppStartStop("0");
        }
    }

    @Override
    public void onActivitySaveInstanceState(Activity activity, Bundle outState) {
    }

    @Override
    public void onActivityDestroyed(Activity activity) {
        ActivityPageTracker.getInstance().onStateChanged(activity, ActivityPageTracker.STATE_DESTROYED);
    }
}
