package com.cydetec.common.app.aidl;

import com.cydetec.common.app.aidl.OnSharedPrefChangeListener;
import com.cydetec.common.app.aidl.SharedPrefsEditor;

// One SharedPreferences file of the main process. getAll's values are PrefValue.
interface ISharedPreferences {
    SharedPrefsEditor edit();
    String getString(String key, String defaultValue);
    int getInt(String key, int defaultValue);
    long getLong(String key, long defaultValue);
    float getFloat(String key, float defaultValue);
    boolean getBoolean(String key, boolean defaultValue);
    List<String> getStringList(String key, in List<String> defaultValue);
    Map getAll();
    boolean contains(String key);
    void registerListener(OnSharedPrefChangeListener listener);
    void unregisterListener(OnSharedPrefChangeListener listener);
}
