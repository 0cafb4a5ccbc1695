/*
 * Process-wide singleton that picks how preferences are reached: in the process named
 * mainProcessName it uses the local factory and publishes a remote provider, in any other process
 * it uses the remote factory. init must run before getInstance, and getPreferences simply
 * delegates to the provider chosen then.
 */
package com.cydetec.common.preference.impl;

import android.content.Context;

import com.cydetec.common.utils.AppContext;
import com.cydetec.common.app.ProcessUtils;
import com.cydetec.common.storage.pref.SharedPrefs;
import com.cydetec.svcmanager.ServiceManager;

public class PrefsManager {

    private static volatile PrefsManager instance;
    private PreferenceCache provider;

    private PrefsManager(Context context, String mainProcessName) {
        // The context is stored globally first because the process check reads it back through
        // AppContext.
        AppContext.setContext(context);
        if (ProcessUtils.isCurrentProcess(AppContext.getContext(), mainProcessName)) {
            this.provider = LocalPreferenceFactory.getInstance();
            // The other processes reach this process's preferences through this binder.
            ServiceManager.addService(context, "Binder_SP", RemotePreferencesProvider.getInstance());
        } else {
            this.provider = RemotePreferenceFactory.getInstance();
        }
    }

    /**
     * initWith Context Singleton
     *
     * @param context application context
     */
    public static void init(Context context, String mainProcessName) {
        // Only the first call takes effect; later calls with other arguments are ignored.
        if (instance == null) {
            instance = new PrefsManager(context, mainProcessName);
        }
    }

    /**
     * get Singleton,will be return configured manager.
     *
     * @return PrefsManager instance
     */
    public static PrefsManager getInstance() {
        if (instance == null) {
            throw new IllegalStateException("You must call initWith() first of all!");
        }
        return instance;
    }

    /**
     * Each call goes to the provider fixed when this instance was built, so the local or remote
     * choice never changes within a process.
     */
    public SharedPrefs getPreferences(String prefName, int mode) {
        return provider.getPreferences(prefName, mode);
    }
}
