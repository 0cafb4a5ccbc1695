/*
 * Calls a listener when the app comes to the foreground, judged by Activity lifecycle callbacks on
 * the Application. The callbacks keep a count of started minus stopped activities, and the
 * listener fires when a start brings that count to 1 or below. register stores the listener and
 * installs the callbacks, and unregister removes them. The count lives in the callbacks object and
 * is not reset between register cycles.
 */
package com.cydetec.sdk.trtc.dig.base;

import android.app.Activity;
import android.app.Application;
import android.os.Bundle;

class ForegroundMonitor {

    /**
     * 监听APP是否退回前台
     */
    public interface ForegroundListener {
        void onForeground();
    }

    /**
     * 监听器
     */
    private ForegroundListener listener;

    /**
     * 通过 {@link Application.ActivityLifecycleCallbacks} 启动APP才触发前台事件
     * (监听守护回调的条件有一个 onActivityStarted 次数为1，
     * 由于APp切换到另一个APK会执行到 onActivityStopped 中，
     * 所以 onActivityStarted 次数1，代表App切换到前台 )
     */
    private Application.ActivityLifecycleCallbacks lifecycleCallbacks = new Application.ActivityLifecycleCallbacks() {
        private int activeCount = 0;

        @Override
        public void onActivityCreated(Activity activity, Bundle savedInstanceState) {
        }

        @Override
        public void onActivityStarted(Activity activity) {
            activeCount++;
            // For example, the first activity starts and the count becomes 1, so the listener
            // fires. A second activity starts and the count becomes 2, so nothing fires. Both
            // activities stop on leaving the app and the count falls to 0. On return a start makes
            // the count 1 and the listener fires again.
            if (activeCount <= 1) {
                if (listener != null) {
                    listener.onForeground();
                }
            }
        }

        @Override
        public void onActivityResumed(Activity activity) {
        }

        @Override
        public void onActivityPaused(Activity activity) {
        }

        @Override
        public void onActivityStopped(Activity activity) {
            activeCount--;
        }

        @Override
        public void onActivitySaveInstanceState(Activity activity, Bundle outState) {
        }

        @Override
        public void onActivityDestroyed(Activity activity) {
        }
    };

    void register(Application application, ForegroundListener listener) {
        this.listener = listener;
        application.registerActivityLifecycleCallbacks(lifecycleCallbacks);
    }

    void unregister(Application application) {
        application.unregisterActivityLifecycleCallbacks(lifecycleCallbacks);
    }
}
