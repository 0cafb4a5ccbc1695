/*
 * Keeps a random session id in the static sessionId field and replaces it after the app stays in
 * the background long enough. When an activity stops and AppUtils.isAppForeground reports false, a
 * one-second timer starts and, at 30 ticks, sets needNewSession. Any activity start cancels the
 * timer and, if the flag is set, generates a new UUID.
 */
package com.cydetec.common.utils.session;

import android.app.Activity;
import android.app.Application;
import android.os.Bundle;

import java.util.UUID;
import java.util.concurrent.TimeUnit;

import com.cydetec.common.utils.device.AppUtils;

import rx.Observable;
import rx.Subscriber;
import rx.functions.Func1;
import rx.subscriptions.CompositeSubscription;

public class SessionTracker implements Application.ActivityLifecycleCallbacks {
    private static final String TAG = "a";
    private static final int THRESHOLD = 30;
    private static final int STATE_ACTIVE = 1;
    private static final int STATE_IDLE = 0;

    public static String sessionId = "";//随机数

    /**
     * Static, so the flag is shared with sessionId across instances; it starts true so the first
     * refresh creates an id.
     */
    private static boolean needNewSession = true;
    private long elapsedSeconds = 0;
    private CompositeSubscription subscriptions;

    public SessionTracker() {
        subscriptions = new CompositeSubscription();
        refreshSessionId();
    }

    public static void refreshSessionId() {
        if (needNewSession) {
            sessionId = String.valueOf(UUID.randomUUID());
            needNewSession = false;
        }
    }

    @Override
    public void onActivityStarted(Activity activity) {
        stopTimer();
        refreshSessionId();
    }

    @Override
    public void onActivityStopped(Activity activity) {
        if (!AppUtils.isAppForeground(activity)) {
            //应用退到后台
            startTimer();
        }
    }

    private void startTimer() {
        elapsedSeconds = 0;
        // interval emits 0 at once and then each second; startWith adds a leading 0 that skip(1)
        // drops. takeUntil counts each tick and completes after the 30th, at about 29 seconds,
        // which calls markSessionExpired.
        subscriptions.add(Observable.interval(0, 1, TimeUnit.SECONDS)
                .startWith(0L)
                .skip(1)
                .takeUntil(new Func1<Long, Boolean>() {
                    @Override
                    public Boolean call(Long aLong) {
                        elapsedSeconds++;
                        return elapsedSeconds == THRESHOLD;
                    }
                })
                .subscribe(new Subscriber<Long>() {
                    @Override
                    public void onCompleted() {
                        markSessionExpired();
                    }

                    @Override
                    public void onError(Throwable e) {
                        e.printStackTrace();
                    }

                    @Override
                    public void onNext(Long aLong) {
                    }
                }));
    }

    private void stopTimer() {
        // clear unsubscribes pending timers but leaves the composite usable for the next
        // startTimer.
        if (subscriptions != null && subscriptions.hasSubscriptions() && !subscriptions.isUnsubscribed()) {
            subscriptions.clear();
        }
    }

    private void markSessionExpired() {
        needNewSession = true;
    }

    @Override
    public void onActivityCreated(Activity activity, Bundle savedInstanceState) {

    }

    @Override
    public void onActivityResumed(Activity activity) {

    }

    @Override
    public void onActivityPaused(Activity activity) {

    }

    @Override
    public void onActivitySaveInstanceState(Activity activity, Bundle outState) {
    }

    @Override
    public void onActivityDestroyed(Activity activity) {

    }
}
