/*
 * Runs upload work in order on one background HandlerThread and posts JSON payloads with a single
 * OkHttp client. getInstance builds the one instance lazily; processEvent queues tasks, and upload
 * does a blocking POST that a queued task can run off the calling thread.
 */
package com.cydetec.slowway.http;

import android.os.Handler;
import android.os.HandlerThread;

import com.cydetec.slowway.DigLog;

import java.io.IOException;

import okhttp3.MediaType;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.RequestBody;
import okhttp3.Response;

/**
 * Runs upload work on one background thread and posts payloads as JSON.
 */
public class UploadManager {

    private static final String TAG = "UploadManager";
    private static final MediaType JSON = MediaType.parse("application/json; charset=utf-8");

    private static volatile UploadManager instance;

    private final Handler handler;
    private final OkHttpClient client = new OkHttpClient();

    private UploadManager() {
        // The thread must be started before getLooper, which waits until its looper exists;
        // nothing quits it, so it lasts for the process.
        HandlerThread thread = new HandlerThread("slowway_upload_thread");
        thread.start();
        handler = new Handler(thread.getLooper());
    }

    public static UploadManager getInstance() {
        if (instance == null) {
            synchronized (UploadManager.class) {
                // Checking again under the lock stops two threads that both saw null from each
                // creating a thread and client.
                if (instance == null) {
                    instance = new UploadManager();
                }
            }
        }
        return instance;
    }

    /**
     * An urgent task runs before the tasks already waiting.
     */
    public void processEvent(Runnable task, boolean urgent) {
        if (urgent) {
            // Each urgent task goes to the very front, so two urgent tasks posted back to back run
            // last-first.
            handler.postAtFrontOfQueue(task);
        } else {
            handler.post(task);
        }
    }

    /**
     * Blocks the calling thread until the server answers; failures are only logged.
     */
    public void upload(String serverUrl, String payload) {
        Request request = new Request.Builder()
                .url(serverUrl)
                .post(RequestBody.create(JSON, payload))
                .build();
        // Closing the response frees its connection; non-2xx answers arrive as responses, and only
        // IOException reaches the catch.
        try (Response response = client.newCall(request).execute()) {
            if (response.isSuccessful()) {
                DigLog.debug(TAG, "upload success: " + serverUrl);
            } else {
                DigLog.error(TAG, "upload failed: " + serverUrl + " code " + response.code());
            }
        } catch (IOException e) {
            DigLog.error(TAG, "upload failed: " + serverUrl, e);
        }
    }
}
