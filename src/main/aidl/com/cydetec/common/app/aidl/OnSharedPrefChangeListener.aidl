package com.cydetec.common.app.aidl;

import com.cydetec.common.app.aidl.ISharedPreferences;

// Told of each changed key of a main-process SharedPreferences file.
interface OnSharedPrefChangeListener {
    void onSharedPreferenceChanged(ISharedPreferences prefs, String key);
}
