/*
 * A server-side binder stub that applies each SharedPrefsEditor call from a client to one
 * SharedPreferences.Editor in this process. Each instance wraps one editor, created by
 * RemotePreferencesService.edit, so a client's staged puts stay together until apply or commit.
 * Only commit is synchronized; the other methods run on whichever binder thread delivers them.
 */
package com.cydetec.common.preference.impl;

import android.annotation.SuppressLint;
import android.content.SharedPreferences;
import android.os.RemoteException;

import com.cydetec.common.app.aidl.SharedPrefsEditor;

import java.util.HashSet;
import java.util.List;

/**
 * Service On Server side
 *
 * Remote Editor Service to implement {@link SharedPreferences.Editor} by {@link SharedPrefsEditor}
 */
@SuppressLint("CommitPrefEdits")
class RemoteEditorService extends SharedPrefsEditor.Stub {

    static RemoteEditorService create(SharedPreferences.Editor editor) {
        return new RemoteEditorService(editor);
    }

    private final SharedPreferences.Editor editor;

    private RemoteEditorService(SharedPreferences.Editor editor) {
        this.editor = editor;
    }

    @Override
    public void putString(String key, String value) throws RemoteException {
        editor.putString(key, value);
    }

    @Override
    public void putInt(String key, int value) throws RemoteException {
        editor.putInt(key, value);
    }

    @Override
    public void putLong(String key, long value) throws RemoteException {
        editor.putLong(key, value);
    }

    @Override
    public void putFloat(String key, float value) throws RemoteException {
        editor.putFloat(key, value);
    }

    @Override
    public void putBoolean(String key, boolean value) throws RemoteException {
        editor.putBoolean(key, value);

    }

    @Override
    public void putStringList(String key, List<String> vals) throws RemoteException {
        // The client's list is turned back into a set, so duplicate strings collapse to one. A
        // null list passes through as null.
        editor.putStringSet(key, vals == null ? null : new HashSet<>(vals));
    }

    @Override
    public void remove(String key) throws RemoteException {
        editor.remove(key);
    }

    @Override
    public void clear() throws RemoteException {
        editor.clear();
    }

    @Override
    public void apply() throws RemoteException {
        editor.apply();
    }

    @Override
    public synchronized boolean commit() throws RemoteException {
        // The editor's result travels back across binder as the return value of
        // ClientEditor.commit.
        return editor.commit();
    }
}
