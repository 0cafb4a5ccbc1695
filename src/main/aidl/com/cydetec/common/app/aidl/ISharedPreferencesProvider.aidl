package com.cydetec.common.app.aidl;

import com.cydetec.common.app.aidl.ISharedPreferences;

// The main process's preferences, handed to other processes by name.
interface ISharedPreferencesProvider {
    ISharedPreferences getSharedPreferences2(String name, int mode);
}
