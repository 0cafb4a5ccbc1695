/*
 * A server-side provider stub. Each getSharedPreferences2 call opens the named SharedPreferences
 * from the application context and wraps it in a new RemotePreferencesService, so two clients
 * asking for the same name get separate service objects. getInstance likewise returns a new
 * provider on every call.
 */
package com.cydetec.common.preference.impl;

import android.os.RemoteException;

import com.cydetec.common.utils.AppContext;
import com.cydetec.common.app.aidl.ISharedPreferences;
import com.cydetec.common.app.aidl.ISharedPreferencesProvider;

/**
 * Service On Server side
 */
public class RemotePreferencesProvider extends ISharedPreferencesProvider.Stub {

    private RemotePreferencesProvider() {}

    public static RemotePreferencesProvider getInstance() {
        return new RemotePreferencesProvider();
    }

    @Override
    public ISharedPreferences getSharedPreferences2(String name, int mode) throws RemoteException {
        return RemotePreferencesService.create(
                AppContext.getContext().getSharedPreferences(name, mode));
    }
}
