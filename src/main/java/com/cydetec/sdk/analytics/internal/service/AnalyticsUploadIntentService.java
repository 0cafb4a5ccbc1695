/*
 * Runs analytics uploads as an IntentService. startUploadService sends an intent carrying a
 * private action. onHandleIntent, on the service's worker thread, creates an AnalyticsUploader and
 * starts it, unless the previous uploader still reports it is uploading. The latest uploader stays
 * in a field so later intents can check it. A failure to start the service is logged and reported
 * as a non-fatal error instead of being thrown to the caller.
 */
package com.cydetec.sdk.analytics.internal.service;

import android.app.IntentService;
import android.content.Context;
import android.content.Intent;

import com.ke.non_fatal_error.NonFatalErrorClient;
import com.cydetec.sdk.analytics.internal.upload.AnalyticsUploader;
import com.cydetec.sdk.analytics.util.AnalyticsLog;

public class AnalyticsUploadIntentService extends IntentService {
    private static final String TAG = "AnalyticsUploadIntentService";
    private static final String SERVICE_NAME = TAG;

    private static final String ACTION_UPLOAD_ANALYTICS_DATA = "com.cydetec.sdk.analytics.internal.service.action.upload_analytics_data";

    /**
     * Most recent uploader. It is null until the first upload intent is handled and is replaced
     * each time a new upload begins.
     */
    private AnalyticsUploader uploadTask;

    public AnalyticsUploadIntentService() {
        super(SERVICE_NAME);
    }

    public static void startUploadService(Context context) {
        Intent intent = new Intent(context, AnalyticsUploadIntentService.class);
        intent.setAction(ACTION_UPLOAD_ANALYTICS_DATA);
        try {
            // startService can throw, for example IllegalStateException when the app is in the
            // background on newer Android releases. This catch keeps the caller running.
            context.startService(intent);
        } catch (Exception e) {
            AnalyticsLog.warnThrowable(TAG, "start AnalyticsUploadIntentService failed", e);
            new NonFatalErrorClient.ErrorBuilder(1,
                    "AnalyticSDK/AnalyticsUploadIntentService",
                    "StartAnalyticsUploadIntentServiceFailed")
                    .errorDescription("无埋点IntentService启动失败").withCustomStackTrace(e)
                    .build().upload();
        }
    }

    @Override
    protected void onHandleIntent(Intent intent) {
        if (intent != null) {
            final String action = intent.getAction();
            AnalyticsLog.debug(TAG, "handle intent: action=" + action);
            // Intents with any other action, or a null intent, are ignored.
            if (ACTION_UPLOAD_ANALYTICS_DATA.equals(action)) {
                // A second upload is not started while the previous uploader reports it is still
                // in progress.
                if (!isUploading()) {
                    uploadTask = new AnalyticsUploader();
                    uploadTask.upload();
                }
            }
        }
    }

    private boolean isUploading() {
        if (uploadTask == null) {
            return false;
        }
        return uploadTask.isUploading();
    }
}
