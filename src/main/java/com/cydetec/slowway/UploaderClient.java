/*
 * Sends JSON event data to the configured server by two paths. uploadData queues a JSON-array
 * string on UploadManager, where it is later parsed and uploaded. cacheThenUploadData adds an item
 * to a CacheManager, which calls onCacheReady with a batch. That batch is merged into one
 * JsonArray and queued the same way. Both paths end in uploadArray, which builds the request body
 * with PayloadBuilder and passes it with the server URL to UploadManager.upload. The config and
 * server URL are checked both before queueing and again when the queued work runs.
 */
package com.cydetec.slowway;

import android.content.Context;
import android.text.TextUtils;

import androidx.annotation.NonNull;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonParser;
import com.cydetec.slowway.cache.CacheManager;
import com.cydetec.slowway.cache.CacheReadyListener;
import com.cydetec.slowway.payload.PayloadBuilder;
import com.cydetec.slowway.http.UploadManager;

import java.util.List;

public class UploaderClient implements CacheReadyListener {

    private static final String TAG = "LjDigUploaderClient";
    private Context mContext;

    private UploadConfig config;

    private UploadManager uploadManager;
    private CacheManager cacheManager;

    public UploaderClient(@NonNull Context context, @NonNull UploadConfig config) {
        mContext = context;
        this.config = config;

        if (this.config != null) {
            // Sets the process-wide DigLog flag, so creating a client changes logging for every
            // DigLog caller.
            DigLog.setDebugEnabled(this.config.isDebugEnabled());
        }
        uploadManager = UploadManager.getInstance();
        // Without a config, CacheManager is built with zero for both the count and interval limits.
        int maxCacheCount = 0;
        int flushIntervalMs = 0;
        if (this.config != null) {
            maxCacheCount = this.config.getMaxCacheCount();
            flushIntervalMs = this.config.getFlushIntervalMs();
        }
        // Passing this registers the client as the listener that receives batches from the cache.
        cacheManager = new CacheManager(maxCacheCount, flushIntervalMs, this);
    }

    public void uploadData(final String jsonArray) {
        // TextUtils.isEmpty is true for both null and "", so both are rejected with an error log.
        if (TextUtils.isEmpty(jsonArray)) {
            DigLog.error(TAG, "uploadData input data is null !");
            return;
        }
        if (config == null) {
            DigLog.error(TAG, "uploadData config is null !");
            return;
        }
        if (TextUtils.isEmpty(config.getServerUrl())) {
            DigLog.error(TAG, "uploadData config serverUrl is null !");
            return;
        }
        if (uploadManager == null) {
            DigLog.error(TAG, "uploadData uploadManager is null !");
            return;
        }

        // The string is parsed only inside the queued task, so malformed input fails on that task
        // and not in the caller.
        uploadManager.processEvent(new Runnable() {
            @Override
            public void run() {
                uploadJsonString(jsonArray);
            }
        }, false);
    }

    public void cacheThenUploadData(final String data) {
        if (TextUtils.isEmpty(data)) {
            DigLog.error(TAG, "cacheThenUploadData input data is null !");
            return;
        }
        if (config == null) {
            DigLog.error(TAG, "cacheThenUploadData config is null !");
            return;
        }
        if (TextUtils.isEmpty(config.getServerUrl())) {
            DigLog.error(TAG, "cacheThenUploadData config serverUrl is null !");
            return;
        }
        if (cacheManager == null) {
            DigLog.error(TAG, "cacheThenUploadData cacheManager is null !");
            return;
        }
        // 进入缓存
        cacheManager.addData(data);
    }

    @Override
    public void onCacheReady(List<JsonElement> cache) {
        if (cache == null || cache.isEmpty()) {
            return;
        }
        try {
            // Example: a ready batch of three elements becomes one JsonArray of three, sent as a
            // single upload.
            JsonArray array = new JsonArray();
            for (JsonElement jsonElement : cache) {
                array.add(jsonElement);
            }
            // If uploadManager is null, the batch is dropped without any log.
            if (uploadManager != null) {
                uploadManager.processEvent(new Runnable() {
                    @Override
                    public void run() {
                        uploadArray(array);
                    }
                }, false);
            }
        } catch (Throwable e) {
            // Only failures while building or queueing the array land here; errors inside the
            // queued upload are not caught by this block.
            DigLog.error(TAG, "onReadyProcessCache e:" + e);
        }
    }

    private void uploadJsonString(String jsonString) {
        if (TextUtils.isEmpty(jsonString)) {
            return;
        }
        if (config == null) {
            return;
        }
        if (TextUtils.isEmpty(config.getServerUrl())) {
            return;
        }
        // Gson's parse throws on malformed text, and getAsJsonArray throws if the text is an
        // object or primitive; neither is caught here.
        JsonArray array = new JsonParser().parse(jsonString).getAsJsonArray();
        uploadArray(array);
    }

    private void uploadArray(JsonArray array) {
        // Null or empty arrays are never sent.
        if (array == null || array.size() == 0) {
            return;
        }
        if (this.config == null) {
            return;
        }
        if (TextUtils.isEmpty(this.config.getServerUrl())) {
            return;
        }
        final String serverUrl = this.config.getServerUrl();
        final String payload = PayloadBuilder.build(mContext, this.config, array);
        // A null or empty payload from PayloadBuilder ends the upload silently.
        if (TextUtils.isEmpty(payload)) {
            return;
        }
        uploadManager.upload(serverUrl, payload);
    }

}
