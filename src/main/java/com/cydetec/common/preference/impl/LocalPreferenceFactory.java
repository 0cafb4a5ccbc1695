/*
 * A lazily created singleton that hands out one LocalPreferences per name in this process. Each
 * instance is cached in the inherited map while the inherited lock is held.
 */
package com.cydetec.common.preference.impl;

import com.cydetec.common.storage.pref.SharedPrefs;

/**
 * 本地获取使用
 */
class LocalPreferenceFactory extends PreferenceCache {
    private LocalPreferenceFactory() { }

    static LocalPreferenceFactory getInstance() {
        return InstanceHolder.INSTANCE;
    }

    @Override
    public SharedPrefs getPreferences(String name, int mode) {
        SharedPrefs preferences;
        synchronized (lock) {
            // Lookup is by name only. A later call with the same name and a different mode gets
            // the instance created with the first mode.
            preferences = cache.get(name);
            if (preferences != null) {
                return preferences;
            }

            preferences = new LocalPreferences(name, mode);
            put(preferences, name);
        }
        return preferences;
    }

    private static class InstanceHolder {
        private static final LocalPreferenceFactory INSTANCE = new LocalPreferenceFactory();
    }
}
