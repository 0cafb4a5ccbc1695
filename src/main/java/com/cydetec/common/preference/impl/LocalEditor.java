/*
 * Passes each Editor call straight to a SharedPreferences.Editor in the same process and returns
 * this so calls chain. It adds no locking, copying or error handling, so behaviour on null values,
 * duplicate keys or failed writes is that of the wrapped editor. Changes take effect only after
 * apply or commit.
 */
package com.cydetec.common.preference.impl;

import android.content.SharedPreferences;
import android.support.annotation.Nullable;

import com.cydetec.common.storage.pref.Editor;

import java.util.Set;

class LocalEditor implements Editor {

    private SharedPreferences.Editor editor;

    LocalEditor(SharedPreferences.Editor editor) {
        this.editor = editor;
    }

    @Override
    public Editor putString(String key, @Nullable String value) {
        editor.putString(key, value);
        return this;
    }

    @Override
    public Editor putStringSet(String key, @Nullable Set<String> values) {
        // The caller's set is handed over as is, without the list conversion the remote path
        // needs.
        editor.putStringSet(key, values);
        return this;
    }

    @Override
    public Editor putInt(String key, int value) {
        editor.putInt(key, value);
        return this;
    }

    @Override
    public Editor putLong(String key, long value) {
        editor.putLong(key, value);
        return this;
    }

    @Override
    public Editor putFloat(String key, float value) {
        editor.putFloat(key, value);
        return this;
    }

    @Override
    public Editor putBoolean(String key, boolean value) {
        editor.putBoolean(key, value);
        return this;
    }

    @Override
    public Editor remove(String key) {
        editor.remove(key);
        return this;
    }

    @Override
    public Editor clear() {
        editor.clear();
        return this;
    }

    @Override
    public void apply() {
        editor.apply();
    }

    @Override
    public boolean commit() {
        // Returns the wrapped editor's own result; unlike ClientEditor there is no transport
        // failure to fold into false.
        return editor.commit();
    }
}
