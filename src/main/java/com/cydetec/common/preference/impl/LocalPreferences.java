/*
 * Implements SharedPrefs over a SharedPreferences obtained from the application context. Reads and
 * edit are delegated directly, and edit wraps the system editor in a LocalEditor.
 * OnChangeListeners are held as WeakHashMap keys, so a listener nobody else references can be
 * collected without unregistering. One system listener is registered when the map goes from empty
 * to non-empty and removed when it becomes empty again. That system listener fans each change out
 * to a snapshot of the current listeners. Register, unregister and the snapshot all lock this
 * instance.
 */
package com.cydetec.common.preference.impl;

import android.annotation.SuppressLint;
import android.content.SharedPreferences;
import android.support.annotation.Nullable;

import com.cydetec.common.utils.AppContext;
import com.cydetec.common.storage.pref.Editor;
import com.cydetec.common.storage.pref.SharedPrefs;
import com.cydetec.common.utils.image.Logger;

import java.util.HashSet;
import java.util.Map;
import java.util.Set;
import java.util.WeakHashMap;

/**
 * {@link SharedPrefs} backed by the local {@link SharedPreferences}
 */
class LocalPreferences implements SharedPrefs {
    private static final String TAG = "f";
    private SharedPreferences preferences;
    // 引用类型
    private WeakHashMap<OnChangeListener, Object> listeners = new WeakHashMap<>();
    private Object listenerToken = new Object();

    /**
     * Kept in a field so the very same object is passed to both register and unregister on the
     * SharedPreferences, and lives as long as this instance.
     */
    private SharedPreferences.OnSharedPreferenceChangeListener preferenceListener =
            new SharedPreferences.OnSharedPreferenceChangeListener() {
                @Override
                public void onSharedPreferenceChanged(SharedPreferences preferences, String key) {
                    // Iterate over a copy of the set of listeners
                    Set<OnChangeListener> snapshot;
                    synchronized (LocalPreferences.this) {
                        // The snapshot is taken under the lock, and listeners are called outside
                        // it. A listener that registers or unregisters during its callback
                        // therefore neither blocks nor disturbs this loop.
                        snapshot = new HashSet<>(listeners.keySet());
                    }
                     for (OnChangeListener listener : snapshot) {
                         // WeakHashMap accepts a null key, so a null passed to registerListener
                         // can appear here.
                         if (listener == null) {
                             continue;
                         }

                         listener.onChanged(LocalPreferences.this, key);
                    }
                }
            };

    @SuppressLint("CommitPrefEdits")
    LocalPreferences(String name, int mode) {
        preferences = AppContext.getContext().getSharedPreferences(name, mode);
    }

    @Override
    public String getString(String key, @Nullable String defValue) {
        return preferences.getString(key, defValue);
    }

    @Override
    public int getInt(String key, int defValue) {
        return preferences.getInt(key, defValue);
    }

    @Override
    public long getLong(String key, long defValue) {
        return preferences.getLong(key, defValue);
    }

    @Override
    public float getFloat(String key, float defValue) {
        return preferences.getFloat(key, defValue);
    }

    @Override
    public boolean getBoolean(String key, boolean defValue) {
        return preferences.getBoolean(key, defValue);
    }

    @Override
    public Set<String> getStringSet(String key, @Nullable Set<String> defValues) {
        return preferences.getStringSet(key, defValues);
    }

    @Override
    public boolean contains(String key) {
        return preferences.contains(key);
    }

    @Override
    public Map<String, ?> getAll() {
        return preferences.getAll();
    }

    @Override
    public Editor edit() {
        return new LocalEditor(preferences.edit());
    }

    @Override
    public synchronized void registerListener(OnChangeListener listener) {
        // Checked before the put, so the system listener is registered only on the step from no
        // listeners to one.
        if (listeners.isEmpty()) {
            // Register the preference listener only once for the whole set of listeners
            preferences.registerOnSharedPreferenceChangeListener(preferenceListener);
        }
        // For a listener already present, put returns the old token: the duplicate is logged and
        // the map still holds a single entry.
        if (listeners.put(listener, listenerToken) != null) {
            Logger.i(TAG, "registerChangeListener() : " + listener + " is already registered - skip adding.");
        }
    }

    @Override
    public synchronized void unregisterListener(OnChangeListener listener) {
        // An unknown listener is only logged; the emptiness check below still runs.
        if (listeners.remove(listener) == null) {
            Logger.i(TAG, "unregisterChangeListener() : unable to find registered listener ( " + listener + ")");
        }
        if (listeners.isEmpty()) {
            // Call unbind from system only last unregister call
            preferences.unregisterOnSharedPreferenceChangeListener(preferenceListener);
        }

    }
}
