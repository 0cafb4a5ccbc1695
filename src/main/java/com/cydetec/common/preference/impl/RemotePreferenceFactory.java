/*
 * A lazily created singleton that looks up the "Binder_SP" binder through ServiceManager, wraps it
 * as an ISharedPreferencesProvider and caches one RemotePreferences per name. It tries to connect
 * in the constructor, and again in getPreferences whenever no provider is held or connected is
 * false. RemotePreferences reads remoteService and connected directly, so these two fields are the
 * link state shared with every instance this factory creates.
 */
package com.cydetec.common.preference.impl;

import android.os.IBinder;

import com.cydetec.common.utils.AppContext;
import com.cydetec.common.app.aidl.ISharedPreferencesProvider;
import com.cydetec.common.storage.pref.SharedPrefs;
import com.cydetec.svcmanager.ServiceManager;

import java.util.concurrent.atomic.AtomicBoolean;

class RemotePreferenceFactory extends PreferenceCache {

    ISharedPreferencesProvider remoteService;
    AtomicBoolean connected = new AtomicBoolean();

    private RemotePreferenceFactory() {
        // Both fields are freshly initialised at this point, so the constructor always attempts a
        // connection.
        if (remoteService == null || !connected.get()) {
            connect();
        }
    }

    static RemotePreferenceFactory getInstance() {
        return InstanceHolder.INSTANCE;
    }

    @Override
    public SharedPrefs getPreferences(String name, int mode) {
        SharedPrefs preferences;
        // This retry runs outside the lock. A name already cached is returned even if the retry
        // fails. A new name goes on to RemotePreferences, which throws IllegalStateException while
        // remoteService is still null.
        if (remoteService == null || !connected.get()) {
            connect();
        }
        synchronized (lock) {
            preferences = cache.get(name);
            if (preferences != null) {
                return preferences;
            }

            preferences = new RemotePreferences(this, name, mode);
            put(preferences, name);
        }

        return preferences;
    }


    /**
     * 初始化远程服务
     *
     */
    private void connect() {
        IBinder binder = ServiceManager.getService(AppContext.getContext(),
                "Binder_SP");
        // A missing or dead binder leaves remoteService as it was. If an earlier connect left a
        // proxy, connected is set true again on the strength of that proxy.
        if (binder != null && binder.isBinderAlive()) {
            remoteService = ISharedPreferencesProvider.Stub.asInterface(binder);
        }
        if (remoteService != null) {
            connected.set(true);
        }
    }

    private static class InstanceHolder {
        /**
         * 实例化单例
         */
        private static final RemotePreferenceFactory INSTANCE = new RemotePreferenceFactory();
    }
}
