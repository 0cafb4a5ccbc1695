package com.cydetec.common.vr.cache;

import java.util.Collections;
import java.util.HashSet;
import java.util.Set;

/**
 * Records which resource keys (the URLs without the cache marker) this process has stored in the
 * disk cache. The records go with clear(); the disk entries stay until the cache itself is cleared.
 */
public class CacheStore {
    private static final CacheStore INSTANCE = new CacheStore();
    private final Set<String> keys = Collections.synchronizedSet(new HashSet<String>());

    public static CacheStore getInstance() {
        return INSTANCE;
    }

    public void add(String key) {
        keys.add(key);
    }

    public boolean contains(String key) {
        return keys.contains(key);
    }

    public void clear() {
        keys.clear();
    }
}
