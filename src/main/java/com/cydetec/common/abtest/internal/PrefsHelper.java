/*
 * Static wrappers around Android SharedPreferences that read or write one value in a named file,
 * caching one SharedPreferences object per name. Each put opens an editor, writes a single key and
 * commits synchronously, returning whether the write succeeded; each get returns the given default
 * when the key is absent. A null or empty name falls back to the package name plus "_preferences".
 */
package com.cydetec.common.abtest.internal;

import android.content.Context;
import android.content.SharedPreferences;
import android.text.TextUtils;

import java.util.HashMap;
import java.util.Map;

public class PrefsHelper {
    /**
     * Filled lazily by getSharedPreferences, its only reader and writer, under the class lock.
     */
    private static Map<String, SharedPreferences> preferencesCache = new HashMap<>();

    private PrefsHelper() {
        // Throws even when reached through reflection, so the class is used only through its
        // static methods.
        throw new IllegalStateException("Do not need instantiate!");
    }

    /**
     * @param value 可为null
     */
    public static boolean putString(Context context, String key, String value) {
        return putString(context, key, value, getDefaultSharedPreferencesName(context));
    }

    public static boolean putString(Context context, String key, String value, String name) {
        final SharedPreferences.Editor editor =
                getSharedPreferences(context, name).edit();
        editor.putString(key, value);
        // commit writes synchronously, and its boolean tells the caller whether the change reached
        // storage.
        return editor.commit();
    }

    /**
     * synchronized so two threads asking for the same new name cannot both create and cache an
     * entry.
     */
    private synchronized static SharedPreferences getSharedPreferences(Context context, String name) {
        // Example: a null or "" name in package com.example.app maps to
        // "com.example.app_preferences".
        if (TextUtils.isEmpty(name)) {
            name = getDefaultSharedPreferencesName(context);
        }
        SharedPreferences preferences = preferencesCache.get(name);
        if (preferences == null) {
            preferences = context.getSharedPreferences(name, getDefaultMode());
            preferencesCache.put(name, preferences);
        }
        return preferences;
    }

    public static String getString(Context context, String key, String defaultValue, String name) {
        return getSharedPreferences(context, name).getString(key, defaultValue);
    }

    public static boolean putInt(Context context, String key, int value, String name) {
        final SharedPreferences.Editor editor =
                getSharedPreferences(context, name).edit();
        editor.putInt(key, value);
        return editor.commit();
    }

    public static int getInt(Context context, String key, int defaultInt, String name) {
        return getSharedPreferences(context, name).getInt(key, defaultInt);
    }

    public static boolean putLong(Context context, String key, long value, String name) {
        final SharedPreferences.Editor editor =
                getSharedPreferences(context, name).edit();
        editor.putLong(key, value);
        return editor.commit();
    }

    /**
     * Android throws ClassCastException when the key holds a value of another type, such as an int
     * written with putInt.
     */
    public static long getLong(Context context, String key, long defaultValue, String name) {
        return getSharedPreferences(context, name).getLong(key, defaultValue);
    }

    public static boolean putFloat(Context context, String key, float value, String name) {
        final SharedPreferences.Editor editor =
                getSharedPreferences(context, name).edit();
        editor.putFloat(key, value);
        return editor.commit();
    }

    public static float getFloat(Context context, String key, float defaultValue, String name) {
        return getSharedPreferences(context, name).getFloat(key, defaultValue);
    }

    public static boolean putBoolean(Context context, String key, boolean value, String name) {
        final SharedPreferences.Editor editor =
                getSharedPreferences(context, name).edit();
        editor.putBoolean(key, value);
        return editor.commit();
    }

    public static boolean getBoolean(Context context, String key, boolean defaultValue, String name) {
        return getSharedPreferences(context, name).getBoolean(key, defaultValue);
    }

    private static String getDefaultSharedPreferencesName(Context context) {
        return context.getPackageName() + "_preferences";
    }

    private static int getDefaultMode() {
        // MODE_PRIVATE limits the file to this app.
        return Context.MODE_PRIVATE;
    }
}
