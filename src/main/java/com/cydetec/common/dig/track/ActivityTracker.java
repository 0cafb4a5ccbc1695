/*
 * Static entry point that registers one shared ActivityLifecycleTracker with the Application and
 * forwards manual page notifications to it. init must run first: until it sets registered,
 * onIntent and onPageResume return without doing anything. The debug flag is only stored here and
 * read through isDebug.
 */
package com.cydetec.common.dig.track;

import android.app.Activity;
import android.app.Application;
import android.content.Context;
import android.content.Intent;
import android.support.annotation.NonNull;

import com.cydetec.common.dig.track.lifecycle.ActivityLifecycleTracker;

public class ActivityTracker {

    private static boolean debug;
    private static boolean registered = false;
    private  static ActivityLifecycleTracker callbacks = new ActivityLifecycleTracker();

    /**
     * 注册页面生命周期回调，并记录调试开关
     */
    public static void init(Context context, boolean debug) {
        ActivityTracker.debug = debug;
        // The cast requires the application context to be an Application; the same callbacks
        // object is registered on every init call.
        Application application = (Application) context.getApplicationContext();
        application.registerActivityLifecycleCallbacks(callbacks);
        registered = true;
    }

    public static void onIntent(Activity activity, Intent intent) {
        if (!registered) {
            return;
        }
        callbacks.onNewIntent(activity, intent);
    }

    public static void onPageResume(@NonNull Activity activity) {
        if (!registered) {
            return;
        }
        callbacks.onPageEnter(activity);
    }

    public static boolean isDebug() {
        return debug;
    }
}
