package com.cydetec.slowway.cache;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonParser;
import com.cydetec.slowway.DigLog;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.Executors;
import java.util.concurrent.ScheduledExecutorService;
import java.util.concurrent.ScheduledFuture;
import java.util.concurrent.ThreadFactory;
import java.util.concurrent.TimeUnit;

/**
 * Keeps the elements of the JSON arrays handed to addData in memory and passes them to the
 * listener as one batch once maxCacheCount elements are cached, or once flushIntervalMs milliseconds
 * have passed since the first element of the batch (the callers fill it from an upload time
 * interval). A limit of 0 or less hands each array on at once.
 */
public class CacheManager {

    private static final String TAG = "CacheManager";

    private static final ScheduledExecutorService timer = Executors.newSingleThreadScheduledExecutor(new ThreadFactory() {
        @Override
        public Thread newThread(Runnable r) {
            Thread thread = new Thread(r, "slowway_cache_timer");
            thread.setDaemon(true);
            return thread;
        }
    });

    private final int maxCacheCount;
    private final int flushIntervalMs;
    private final CacheReadyListener listener;
    private List<JsonElement> cache = new ArrayList<>();
    private ScheduledFuture<?> pending;

    public CacheManager(int maxCacheCount, int flushIntervalMs, CacheReadyListener listener) {
        this.maxCacheCount = maxCacheCount;
        this.flushIntervalMs = flushIntervalMs;
        this.listener = listener;
    }

    /**
     * Must be a JSON array string; anything else is logged and dropped.
     */
    public void addData(String jsonArray) {
        JsonArray array;
        try {
            array = new JsonParser().parse(jsonArray).getAsJsonArray();
        } catch (Exception e) {
            DigLog.error(TAG, "addData not a json array: " + e);
            return;
        }
        List<JsonElement> ready = null;
        synchronized (this) {
            for (JsonElement element : array) {
                cache.add(element);
            }
            if (cache.isEmpty()) {
                return;
            }
            if (cache.size() >= maxCacheCount || flushIntervalMs <= 0) {
                ready = takeCache();
            } else if (pending == null) {
                pending = timer.schedule(new Runnable() {
                    @Override
                    public void run() {
                        List<JsonElement> batch;
                        synchronized (CacheManager.this) {
                            pending = null;
                            batch = takeCache();
                        }
                        deliver(batch);
                    }
                }, flushIntervalMs, TimeUnit.MILLISECONDS);
            }
        }
        deliver(ready);
    }

    private List<JsonElement> takeCache() {
        if (pending != null) {
            pending.cancel(false);
            pending = null;
        }
        List<JsonElement> batch = cache;
        cache = new ArrayList<>();
        return batch;
    }

    private void deliver(List<JsonElement> batch) {
        if (batch != null && !batch.isEmpty() && listener != null) {
            DigLog.debug(TAG, "cache ready, size " + batch.size());
            listener.onCacheReady(batch);
        }
    }
}
