/*
 * Forwards each edit call over binder to a SharedPrefsEditor that lives in another process. It
 * implements the same chained Editor interface as the local editor. Every method is synchronized
 * on this instance, so calls from different threads reach the remote editor one at a time. A
 * RemoteException never escapes: it is logged through ProcessUtils.logError, and the mutators
 * still return this, so a chain goes on after a failed put. String sets travel as lists because
 * the remote interface takes a List.
 */
package com.cydetec.common.preference.impl;

import android.os.RemoteException;
import android.support.annotation.Nullable;

import com.cydetec.common.app.ProcessUtils;
import com.cydetec.common.app.aidl.SharedPrefsEditor;
import com.cydetec.common.storage.pref.Editor;

import java.util.ArrayList;
import java.util.Set;

/**
 * 远程实现{@link SharedPrefsEditor}<br />
 * 包装{@link RemoteException}异常
 */
class ClientEditor implements Editor {
    private static final String TAG = "g";
    /**
     * The remote proxy holds the staged edits; this class keeps no local copy, so a put that
     * failed over binder is simply lost and is not replayed on apply or commit.
     */
    private SharedPrefsEditor remoteEditor;

    ClientEditor(SharedPrefsEditor remoteEditor) {
        this.remoteEditor = remoteEditor;
    }

    @Override
    public synchronized Editor putString(String key, @Nullable String value) {
        try {
            remoteEditor.putString(key, value);
        } catch (RemoteException e) {
            ProcessUtils.logError(TAG, e, "Failed put key=%s , value=%s ", key, value);
        }
        return this;
    }

    @Override
    public synchronized Editor putStringSet(String key, @Nullable Set<String> values) {
        try {
            // The set is copied into an ArrayList because putStringList takes a List. A null set
            // stays null rather than becoming an empty list, so the server side receives null.
            remoteEditor.putStringList(key, values == null ? null : new ArrayList<>(values));
        } catch (RemoteException e) {
            ProcessUtils.logError(TAG, e, "Failed put key=%s , value=%s ", key, values);
        }
        return this;
    }

    @Override
    public synchronized Editor putInt(String key, int value) {
        try {
            remoteEditor.putInt(key, value);
        } catch (RemoteException e) {
            ProcessUtils.logError(TAG, e, "Failed put key=%s , value=%s ", key, value);
        }
        return this;
    }

    @Override
    public synchronized Editor putLong(String key, long value) {
        try {
            remoteEditor.putLong(key, value);
        } catch (RemoteException e) {
            ProcessUtils.logError(TAG, e, "Failed put key=%s , value=%s ", key, value);
        }
        return this;
    }

    @Override
    public synchronized Editor putFloat(String key, float value) {
        try {
            remoteEditor.putFloat(key, value);
        } catch (RemoteException e) {
            ProcessUtils.logError(TAG, e, "Failed put key=%s , value=%s ", key, value);
        }
        return this;
    }

    @Override
    public synchronized Editor putBoolean(String key, boolean value) {
        try {
            remoteEditor.putBoolean(key, value);
        } catch (RemoteException e) {
            ProcessUtils.logError(TAG, e, "Failed put key=%s , value=%s ", key, value);
        }

        return this;
    }

    @Override
    public synchronized Editor remove(String key) {
        try {
            remoteEditor.remove(key);
        } catch (RemoteException e) {
            ProcessUtils.logError(TAG, e, "Failed remove key=%s ", key);
        }

        return this;
    }

    @Override
    public synchronized Editor clear() {
        try {
            remoteEditor.clear();
        } catch (RemoteException e) {
            ProcessUtils.logError(TAG, e, "Failed clear preference");
        }
        return this;
    }

    @Override
    public synchronized void apply() {
        try {
            remoteEditor.apply();
        } catch (RemoteException e) {
            ProcessUtils.logError(TAG, e, "Failed apply preference");
        }
    }

    @Override
    public synchronized boolean commit() {

        // Stays false when the binder call itself fails, so a false result can mean either a
        // failed transport or a failed write on the server side.
        boolean ret = false;

        try {
            ret = remoteEditor.commit();
        } catch (RemoteException e) {
            ProcessUtils.logError(TAG, e, "Failed commit preference");
        }

        return ret;
    }
}
