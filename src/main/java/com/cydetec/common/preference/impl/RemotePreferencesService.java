/*
 * A server-side ISharedPreferences stub that serves one SharedPreferences to remote clients. Reads
 * go straight to the preferences. Sets become lists and map values become PrefValue for binder
 * transport, and edit hands out a fresh RemoteEditorService each time. Remote listeners are
 * tracked twice: in a RemoteCallbackList for broadcasting and dead-client cleanup, and in a
 * binder-keyed map for duplicate checks. One local change listener is held while any remote
 * listener exists and fans changes out through notifyCallbacks. Listener bookkeeping and
 * broadcasting share this instance's monitor.
 */
package com.cydetec.common.preference.impl;

import android.content.SharedPreferences;
import android.os.Build;
import android.os.IBinder;
import android.os.RemoteCallbackList;
import android.os.RemoteException;

import com.cydetec.common.app.ProcessUtils;
import com.cydetec.common.app.aidl.ISharedPreferences;
import com.cydetec.common.app.aidl.OnSharedPrefChangeListener;
import com.cydetec.common.app.aidl.PrefValue;
import com.cydetec.common.app.aidl.SharedPrefsEditor;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

/**
 * Service On Server side
 *
 * Remote Preferences Service to implement {@link SharedPreferences} by {@link ISharedPreferences}
 */
class RemotePreferencesService extends ISharedPreferences.Stub {
    private static final String TAG = "b";

    static RemotePreferencesService create(SharedPreferences preferences) {
        return new RemotePreferencesService(preferences);
    }

    private SharedPreferences preferences;
    private RemoteCallbackList<OnSharedPrefChangeListener> callbacks = new RemoteCallbackList<OnSharedPrefChangeListener>() {
        @Override
        public void onCallbackDied(OnSharedPrefChangeListener callback) {
            // A client that died without unregistering is dropped as unregisterListener drops one.
            try {
                unregisterListener(callback);
            } catch (RemoteException ignored) {
                // Declared by the binder interface only; nothing local throws it.
            }
        }
    };

    /**
     * Keyed by asBinder because proxies for the same client can be distinct objects while sharing
     * one binder. This is what lets a repeated registration be recognised and ignored.
     */
    private Map<IBinder, OnSharedPrefChangeListener> binderListeners = new HashMap<>();

    /**
     * Kept in a field so the identical object is passed to register and unregister on the
     * SharedPreferences.
     */
    private SharedPreferences.OnSharedPreferenceChangeListener preferenceListener = new SharedPreferences.OnSharedPreferenceChangeListener() {

        @Override
        public void onSharedPreferenceChanged(SharedPreferences preferences, String key) {
            notifyCallbacks(key);
        }
    };

    private RemotePreferencesService(SharedPreferences preferences) {
        this.preferences = preferences;
    }

    /**
     * notify callback to update key
     *
     * @param key to be added or updated
     */
    private synchronized void notifyCallbacks(String key) {
        // beginBroadcast snapshots the registered callbacks and must be paired with
        // finishBroadcast, hence the finally. The method is synchronized because
        // RemoteCallbackList allows only one broadcast at a time.
        final int nListener = callbacks.beginBroadcast();

        // a failing callback is logged and the broadcast goes on to the others
        try {
            for (int idx = 0; idx < nListener; idx++) {
                OnSharedPrefChangeListener listener = callbacks.getBroadcastItem(idx);
                try {
                    if (listener != null) {
                        // Passes this stub as the preferences argument; the client's callback
                        // ignores it and reports its own RemotePreferences instead.
                        listener.onSharedPreferenceChanged(this, key);
                    }
                } catch (RemoteException e) {
                    ProcessUtils.logError(TAG, e, "Inner exception");
                }
            }
        } finally {
            callbacks.finishBroadcast();
        }
    }

    @Override
    public SharedPrefsEditor edit() throws RemoteException {
        return RemoteEditorService.create(preferences.edit());
    }

    @Override
    public String getString(String key, String defaultValue) throws RemoteException {
        return preferences.getString(key, defaultValue);
    }

    @Override
    public int getInt(String key, int defaultValue) throws RemoteException {
        return preferences.getInt(key, defaultValue);
    }

    @Override
    public long getLong(String key, long defaultValue) throws RemoteException {
        return preferences.getLong(key, defaultValue);
    }

    @Override
    public float getFloat(String key, float defaultValue) throws RemoteException {
        return preferences.getFloat(key, defaultValue);
    }

    @Override
    public boolean getBoolean(String key, boolean defaultValue) throws RemoteException {
        return preferences.getBoolean(key, defaultValue);
    }

    @Override
    public List<String> getStringList(String key, List<String> defaultValue) throws RemoteException {

        // The default list becomes a set for SharedPreferences, and the result goes back as a
        // list. A missing key with a null default yields null.
        Set<String> ret = preferences.getStringSet(key, defaultValue == null ? null : new HashSet<>(defaultValue));
        // Set cannot cross the process
        return ret != null ? new ArrayList<>(ret) : null;
    }

    @Override
    public Map<String, PrefValue> getAll() throws RemoteException {

        Map<String, ?> values = preferences.getAll();

        Map<String, PrefValue> out = new HashMap<>(values.size());
        for (Map.Entry<String, ?> entry : values.entrySet()) {
            String key = entry.getKey();
            Object val = entry.getValue();

            // Each value is wrapped so mixed value types can cross binder in one map; the client
            // unwraps it with getValue.
            PrefValue value = new PrefValue();
            value.setValue(val);
            out.put(key, value);
        }

        return out;
    }

    @Override
    public boolean contains(String key) throws RemoteException {
        return preferences.contains(key);
    }

    @Override
    public synchronized void registerListener(OnSharedPrefChangeListener listener) throws RemoteException {

        // getRegisteredCallbackCount exists only from API 17. Below that nRegistered is -1, and
        // only the binderListeners check can trigger registration.
        final int nRegistered = Build.VERSION.SDK_INT >= 17 ? callbacks.getRegisteredCallbackCount() : -1;

        if (binderListeners.isEmpty() || nRegistered == 0) {
            preferences.registerOnSharedPreferenceChangeListener(preferenceListener);
        }

        // Checked after the local listener step, so a duplicate only returns here. It is added to
        // neither collection a second time.
        if (binderListeners.containsKey(listener.asBinder())) {
            return;
        }

        binderListeners.put(listener.asBinder(), listener);

        callbacks.register(listener);
    }

    @Override
    public synchronized void unregisterListener(OnSharedPrefChangeListener listener) throws RemoteException {

        binderListeners.remove(listener.asBinder());

        // For a client that died, RemoteCallbackList has already dropped the callback before
        // onCallbackDied runs. Here that call finds nothing, and the map removal above does the
        // cleanup.
        callbacks.unregister(listener);

        final int nRegistered = Build.VERSION.SDK_INT >= 17 ? callbacks.getRegisteredCallbackCount() : -1;

        // Either count reaching zero drops the local listener, so no change events are produced
        // while no client is listening.
        if (binderListeners.isEmpty() || nRegistered == 0) {
            preferences.unregisterOnSharedPreferenceChangeListener(preferenceListener);
        }
    }
}
