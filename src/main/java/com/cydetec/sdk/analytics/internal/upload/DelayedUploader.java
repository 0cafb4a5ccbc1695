/*
 * Keeps a single process-wide instance that owns a dedicated HandlerThread and one reused
 * AnalyticsUploader. schedule posts one upload run to that thread after a delay clamped to 5 to 15
 * seconds. The volatile mPending flag is set when a run is posted and cleared only after the run
 * ends, so calls made in between are dropped rather than queued or rescheduled.
 */
package com.cydetec.sdk.analytics.internal.upload;

import android.os.Handler;
import android.os.HandlerThread;

import com.cydetec.sdk.analytics.util.AnalyticsLog;

/**
 * Uploads stored analytics events on a background thread after a delay.
 * Requests arriving while an upload is pending are ignored.
 */
public class DelayedUploader {
    public static final long DEFAULT_DELAY_MS = 10_000;
    private static final long MAX_DELAY_MS = 15_000;
    private static final long MIN_DELAY_MS = 5_000;

    private static final String TAG = "AnalyticsDelayedUploader";
    /**
     * volatile is what makes the double-checked locking in getInstance publish a fully constructed
     * instance to other threads.
     */
    private static volatile DelayedUploader sInstance;
    private final HandlerThread mHandlerThread = new HandlerThread("analytics_delayed_upload_data_thread");
    private final Handler mHandler;
    private AnalyticsUploader mUploader;
    private volatile boolean mPending;
    private long mDelay;

    public static DelayedUploader getInstance() {
        if (sInstance == null) {
            synchronized (DelayedUploader.class) {
                if (sInstance == null) {
                    sInstance = new DelayedUploader();
                }
            }
        }
        return sInstance;
    }

    private DelayedUploader() {
        // The thread is started first because getLooper yields a looper only for a live thread.
        mHandlerThread.start();
        mHandler = new Handler(mHandlerThread.getLooper());
        mUploader = new AnalyticsUploader();
    }

    /**
     * @param delay delay in milliseconds, clamped to the range of 5 to 15 seconds.
     */
    public void schedule(long delay) {
        if (mPending) return; // reject request when pending

        mPending = true; // lock
        // Clamping example: schedule(2000) waits 5000 ms, and schedule(60000) waits 15000 ms.
        if (delay < MIN_DELAY_MS) {
            mDelay = MIN_DELAY_MS;
        } else if (delay > MAX_DELAY_MS) {
            mDelay = MAX_DELAY_MS;
        } else {
            mDelay = delay;
        }

        Runnable task = new Runnable() {
            @Override
            public void run() {
                // Catching here ensures mPending is cleared even if upload throws; otherwise every
                // later schedule call would be ignored.
                try {
                    mUploader.upload();
                } catch (Throwable e) {
                    AnalyticsLog.debug(TAG, "upload exception:" + e.toString());
                }
                // unlock
                mPending = false;
            }
        };

        mHandler.postDelayed(task, mDelay);
    }
}
