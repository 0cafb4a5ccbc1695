package com.cydetec.slowway.cache;

import com.google.gson.JsonElement;

import java.util.List;

/**
 * Receives a batch of cached elements once CacheManager decides it is ready to go up.
 */
public interface CacheReadyListener {

    void onCacheReady(List<JsonElement> cache);
}
