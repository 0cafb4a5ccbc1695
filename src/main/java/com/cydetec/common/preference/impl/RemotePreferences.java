/*
 * Client-side SharedPrefs made by RemotePreferenceFactory. It obtains its own ISharedPreferences
 * from the factory's provider once, in the constructor, then forwards reads, edits and listener
 * calls to it. Every public method is synchronized on the instance. Most first check the factory's
 * connected flag and return the default, false or null with no binder call when it is false;
 * getStringSet and getAll skip that check. Local listeners live in a set mirrored into a volatile
 * array. A single binder callback, registered for the whole set, posts each change to the main
 * thread as one message per listener.
 */
package com.cydetec.common.preference.impl;

import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.os.RemoteException;
import android.support.annotation.Nullable;

import com.cydetec.common.app.ProcessUtils;
import com.cydetec.common.app.aidl.ISharedPreferences;
import com.cydetec.common.app.aidl.ISharedPreferencesProvider;
import com.cydetec.common.app.aidl.OnSharedPrefChangeListener;
import com.cydetec.common.app.aidl.PrefValue;
import com.cydetec.common.storage.pref.Editor;
import com.cydetec.common.storage.pref.SharedPrefs;
import com.cydetec.common.utils.image.Logger;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

/**
 * SharedPrefs whose calls go over binder to ISharedPreferences in another process. A
 * RemoteException in a getter or edit is logged and turned into the default value, false, an
 * empty map or null; in the constructor it is rethrown as IllegalStateException.
 */
class RemotePreferences implements SharedPrefs {
    private static final String TAG = "i";

    private ISharedPreferences remotePreferences;
    private RemotePreferenceFactory factory;

    /**
     * 监听listener
     */
    private Set<OnChangeListener> listenerSet = new HashSet<>();
    /**
     * A copy of listenerSet, rebuilt on every change, so the binder callback can iterate without
     * taking the instance lock. Volatile makes each new array visible to binder threads.
     */
    private volatile OnChangeListener[] listenerArray = new OnChangeListener[0];
    /**
     * Callback
     */
    private OnSharedPrefChangeListener remoteCallback = new OnSharedPrefChangeListener.Stub() {
        @Override
        public void onSharedPreferenceChanged(ISharedPreferences preferences, String key) throws RemoteException {
            // Runs on a binder thread and reads the array reference once. A register or unregister
            // during the loop swaps in a new array and leaves this iteration unchanged.
            for (OnChangeListener listener : listenerArray) {
                if (listener == null) {
                    continue;
                }
                // Put the key to the current thread to post to the listener thread
                //本地回调消息发送，仍然是异步回调
                ChangeNotifier notifier = new ChangeNotifier(listener, key);
                // The ChangeNotifier becomes the message callback, so it runs on the main looper.
                // obj is set to the listener so unregisterListener can drop that listener's
                // pending messages by token.
                Message message = Message.obtain(mHandler, notifier);
                message.obj = listener;
                mHandler.sendMessage(message);
            }
        }
    };
    /**
     * Declared after remoteCallback but read only when a callback arrives, which is after
     * construction. The main looper means every OnChangeListener runs on the main thread.
     */
    private Handler mHandler = new Handler(Looper.getMainLooper());

    RemotePreferences(RemotePreferenceFactory factory, String name, int mode) {
        this.factory = factory;
        // A RemoteException is logged and rethrown as IllegalStateException. Like the one for a
        // missing provider, it propagates out of this constructor, and so out of
        // RemotePreferenceFactory.getPreferences.
        try {
            // Obtain remote
            ISharedPreferencesProvider service = factory.remoteService;
            if (service == null) {
                throw new IllegalStateException("Inner exception, remote service disconnect");
            }
            // Each getSharedPreferences2 call on the server builds a new RemotePreferencesService,
            // so this proxy talks to a service object of its own.
            remotePreferences = service.getSharedPreferences2(name, mode);
        } catch (RemoteException e) {
            ProcessUtils.logError(TAG, e, "Failed get SharedPreferences or Editor");
            throw new IllegalStateException("Inner exception, remote service disconnect", e);
        }
    }

    @Override
    public synchronized String getString(String key, @Nullable String defValue) {
        // connected is an AtomicBoolean, so this read sees the latest value without the factory's
        // lock.
        if (!factory.connected.get()) {
            return defValue;
        }
        try {
            return remotePreferences.getString(key, defValue);
        } catch (RemoteException e) {
            ProcessUtils.logError(TAG, e, "Failed get key=%s, the default value=%s will be return", key, defValue);
        }

        // 返回默认值
        return defValue;
    }

    @Override
    public synchronized int getInt(String key, int defValue) {
        if (!factory.connected.get()) {
            return defValue;
        }
        try {
            return remotePreferences.getInt(key, defValue);
        } catch (RemoteException e) {
            ProcessUtils.logError(TAG, e, "Failed get key=%s, the default value=%s will be return", key, defValue);
        }

        // 返回默认值
        return defValue;
    }

    @Override
    public synchronized long getLong(String key, long defValue) {
        if (!factory.connected.get()) {
            return defValue;
        }
        try {
            return remotePreferences.getLong(key, defValue);
        } catch (RemoteException e) {
            ProcessUtils.logError(TAG, e, "Failed get key=%s, the default value=%s will be return", key, defValue);
        }

        // 返回默认值
        return defValue;
    }

    @Override
    public synchronized float getFloat(String key, float defValue) {
        if (!factory.connected.get()) {
            return defValue;
        }
        try {
            return remotePreferences.getFloat(key, defValue);
        } catch (RemoteException e) {
            ProcessUtils.logError(TAG, e, "Failed get key=%s, the default value=%s will be return", key, defValue);
        }

        // 返回默认值
        return defValue;
    }

    @Override
    public synchronized boolean getBoolean(String key, boolean defValue) {
        if (!factory.connected.get()) {
            return defValue;
        }
        try {
            return remotePreferences.getBoolean(key, defValue);
        } catch (RemoteException e) {
            ProcessUtils.logError(TAG, e, "Failed get key=%s, the default value=%s will be return", key, defValue);
        }

        // 返回默认值
        return defValue;
    }

    @Override
    public synchronized Set<String> getStringSet(String key, @Nullable Set<String> defValue) {
        try {
            // The server returns null only when its getStringSet gave null; defValue is then
            // returned as is. Otherwise the caller gets a new HashSet, so changing it does not
            // touch stored values.
            List<String> ret = remotePreferences.getStringList(key, defValue == null ? null : new ArrayList<>(defValue));
            return ret != null ? new HashSet<>(ret) : defValue;
        } catch (RemoteException e) {
            ProcessUtils.logError(TAG, e, "Failed get key=%s, the default value=%s will be return", key, defValue);
        }

        // 返回默认值
        return defValue;
    }

    @Override
    public synchronized boolean contains(String key) {
        if (!factory.connected.get()) {
            return false;
        }

        try {
            return remotePreferences.contains(key);
        } catch (RemoteException e) {
            ProcessUtils.logError(TAG, e, "Failed check whether the preferences contains the key=%s ", key);
        }

        return false;
    }

    @Override
    public synchronized Map<String, ?> getAll() {
        Map<String, Object> ret = null;

        try {
            Map<String, PrefValue> values = remotePreferences.getAll();

            ret = new HashMap<>(values.size());
            Object value = null;

            for (Map.Entry<String, PrefValue> entry : values.entrySet()) {
                // Each PrefValue is unwrapped to the object it carries, so callers see plain
                // values. If the binder call fails, ret stays null and an empty map is returned
                // below.
                value = entry.getValue().getValue();
                ret.put(entry.getKey(), value);
            }

        } catch (RemoteException e) {
            ProcessUtils.logError(TAG, e, "Failed get all");
        }

        if (ret == null) {
            ret = new HashMap<>();
        }

        return ret;
    }

    @Override
    public synchronized Editor edit() {
        if (!factory.connected.get()) {
            // Null comes back both when not connected and when the remote edit call fails, so
            // callers must check before chaining puts.
            return null;
        }

        Editor editor = null;

        try {
            // Each call creates a fresh server-side editor wrapped in a new ClientEditor; edits
            // made through two editors are not shared.
            editor = new ClientEditor(remotePreferences.edit());
        } catch (RemoteException e) {
            ProcessUtils.logError(TAG, e, "Failed edit");
        }

        return editor;
    }

    @Override
    public synchronized void registerListener(OnChangeListener listener) {
        if (!factory.connected.get()) {
            return;
        }

        // Only the step from no listeners to one registers remoteCallback. If that fails, the
        // listener is not added, so the next registerListener call tries again.
        if (listenerSet.isEmpty()) {
            // Register the remote callback only once for the whole set of listeners
            try {
                remotePreferences.registerListener(remoteCallback);
            } catch (RemoteException e) {
                ProcessUtils.logError(TAG, e, "Failed on registerChangeListener");
                return;
            }
        }

        // Add listener to the set
        if (listenerSet.add(listener)) {
            // Make up-to-date array of changeListeners
            listenerArray = listenerSet.toArray(
                    new OnChangeListener[listenerSet.size()]);
        } else {
            Logger.i(TAG, "registerChangeListener() : "
                    + listener + " is already registered - skip adding.");
        }
    }

    @Override
    public synchronized void unregisterListener(OnChangeListener listener) {
        if (!factory.connected.get()) {
            return;
        }

        // removeCallbacksAndMessages matches the obj token set in remoteCallback. Changes already
        // posted for this listener but not yet run are therefore dropped.
        if (listenerSet.remove(listener)) {
            // Make up-to-date array of changeListeners
            listenerArray = listenerSet.toArray(
                    new OnChangeListener[listenerSet.size()]);
            // The listener is unregister, remove all messages
            mHandler.removeCallbacksAndMessages(listener);
        } else {
            Logger.i(TAG, "unregisterChangeListener() : "
                    + "unable to find registered listener ( "
                    + listener + ")");
        }

        // Also reached when the listener was unknown and the set was already empty. The server
        // looks listeners up by binder, so unregistering one it does not hold changes nothing
        // there.
        if (listenerSet.isEmpty()) {
            // Call unbind from system only last unregister call
            try {
                remotePreferences.unregisterListener(remoteCallback);
            } catch (RemoteException e) {
                ProcessUtils.logError(TAG, e, "Failed on unregisterChangeListener");
            }
        }

    }

    /**
     * 内部类，push Shared Preferences 本地的change listener
     */
    private class ChangeNotifier implements Runnable {

        /**
         * Captured on the binder thread so the main thread delivers the exact key that changed,
         * even if later changes arrive first.
         */
        private OnChangeListener listener;

        private String mKey;

        private ChangeNotifier(OnChangeListener listener, String key) {
            this.listener = listener;
            mKey = key;
        }

        @Override
        public void run() {
            if (listener != null) {
                // 回调
                listener.onChanged(RemotePreferences.this, mKey);
            }
        }
    }
}
