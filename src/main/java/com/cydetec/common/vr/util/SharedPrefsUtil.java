/*
 * Stores and reads SDK settings in one private SharedPreferences file opened through VrSdk's
 * application context. The runtime class of the value picks the typed getter or putter.
 */
package com.cydetec.common.vr.util;

import android.content.Context;
import android.content.SharedPreferences;

import com.cydetec.common.vr.base.VrSdk;

/**
 * The SDK's own key-value settings (file "rs_vr_prefs"), typed by the default value.
 */
public class SharedPrefsUtil {

    private static final String NAME = "rs_vr_prefs";

    private static SharedPreferences prefs() {
        return VrSdk.getApplicationContext().getSharedPreferences(NAME, Context.MODE_PRIVATE);
    }

    /**
     * Reads key as the type of def (Boolean, Integer, Long, Float or String); def when absent.
     */
    public static Object get(String key, Object def) {
        SharedPreferences sp = prefs();
        // The default's class picks the getter; a key stored as another type makes
        // SharedPreferences throw ClassCastException.
        if (def instanceof Boolean) {
            return sp.getBoolean(key, (Boolean) def);
        } else if (def instanceof Integer) {
            return sp.getInt(key, (Integer) def);
        } else if (def instanceof Long) {
            return sp.getLong(key, (Long) def);
        } else if (def instanceof Float) {
            return sp.getFloat(key, (Float) def);
        }
        // Any other default is read as a String with its toString as the fallback, so a Double 1.5
        // gives "1.5"; a null default gives null when the key is absent.
        return sp.getString(key, def == null ? null : def.toString());
    }

    public static void put(String key, Object value) {
        SharedPreferences.Editor editor = prefs().edit();
        if (value instanceof Boolean) {
            editor.putBoolean(key, (Boolean) value);
        } else if (value instanceof Integer) {
            editor.putInt(key, (Integer) value);
        } else if (value instanceof Long) {
            editor.putLong(key, (Long) value);
        } else if (value instanceof Float) {
            editor.putFloat(key, (Float) value);
        } else {
            // Other types are stored as their text, so they come back only through a String
            // default; a null value removes the key, as putString does with null.
            editor.putString(key, value == null ? null : value.toString());
        }
        editor.apply();
    }
}
