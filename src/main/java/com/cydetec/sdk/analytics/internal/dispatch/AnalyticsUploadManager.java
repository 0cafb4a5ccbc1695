/*
 * Runs uploads one at a time on its own HandlerThread. triggerUpload posts a task that calls
 * AnalyticsUploader.upload, so repeated triggers run in order on that thread rather than on the
 * caller's. One shared instance is created lazily with double-checked locking.
 */
package com.cydetec.sdk.analytics.internal.dispatch;

import android.os.Handler;
import android.os.HandlerThread;

import com.cydetec.sdk.analytics.internal.upload.AnalyticsUploader;

public class AnalyticsUploadManager {
    /**
     * volatile makes double-checked locking in getInstance work, so no thread can see a partly
     * built instance.
     */
    private static volatile AnalyticsUploadManager instance;

    private static final String THREAD_NAME = "analytics_upload_events_queue";
    private static final String TAG = "AnalyticsUploadManager";
    private final HandlerThread mHandlerThread = new HandlerThread(THREAD_NAME);
    private final Handler mHandler;
    private AnalyticsUploader uploader;

    private AnalyticsUploadManager() {
        mHandlerThread.start();
        mHandler = new Handler(mHandlerThread.getLooper());
        uploader = new AnalyticsUploader();
    }

    public static AnalyticsUploadManager getInstance() {
        if (instance == null) {
            synchronized (AnalyticsUploadManager.class) {
                if (instance == null) {
                    instance = new AnalyticsUploadManager();
                }
            }
        }
        return instance;
    }

    /**
     * Returns immediately. The upload runs later on the looper thread, after any uploads already
     * posted.
     */
    void triggerUpload() {
        mHandler.post(new Runnable() {
            @Override
            public void run() {
                if (uploader != null) {
                    uploader.upload();
                }
            }
        });
    }
}
