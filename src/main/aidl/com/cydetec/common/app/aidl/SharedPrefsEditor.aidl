package com.cydetec.common.app.aidl;

// An editor of one SharedPreferences file of the main process.
interface SharedPrefsEditor {
    void putString(String key, String value);
    void putInt(String key, int value);
    void putLong(String key, long value);
    void putFloat(String key, float value);
    void putBoolean(String key, boolean value);
    void putStringList(String key, in List<String> values);
    void remove(String key);
    void clear();
    void apply();
    boolean commit();
}
