/*
 * The base of both factories: a name-keyed map of SharedPrefs plus a lock object. The shown
 * subclasses hold the lock around both lookup and put, since the map itself is a plain HashMap.
 */
package com.cydetec.common.preference.impl;

import com.cydetec.common.storage.pref.SharedPrefs;

import java.util.HashMap;
import java.util.Map;

/**
 * Caches preferences by name
 */
abstract class PreferenceCache {

    final Map<String, SharedPrefs> cache = new HashMap<>();
    final Object lock = new Object();

    public abstract SharedPrefs getPreferences(String name, int mode);

    void put(SharedPrefs preferences, String name) {
        cache.put(name, preferences);
    }
}
