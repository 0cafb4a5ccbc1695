/*
 * Lets code in the process request event uploads by sending a local broadcast with
 * ACTION_UPLOAD_EVENT. A lazily created singleton registers one receiver with a plugin-side local
 * broadcast manager on the first init call, and the receiver calls onUploadRequested on each
 * registered callback. Callbacks are accepted only after init, and earlier addCallback calls are
 * dropped with a warning. Registration happens once per process and nothing here undoes it.
 */
package com.cydetec.common.dig;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.atomic.AtomicBoolean;

import com.cydetec.common.utils.image.Logger;

public class UploadEventManager {
    private static final String TAG = UploadEventManager.class.getSimpleName();
    /**
     * Senders must use this exact action string, because the filter and onReceive both match on
     * it.
     */
    public static final String ACTION_UPLOAD_EVENT = "sdk_cydetec_dig_upload_event_action";

    /**
     * volatile makes the double-checked locking in getInstance publish a fully constructed
     * instance.
     */
    private static volatile UploadEventManager instance = null;
    private final List<UploadEventCallback> mCallbacks = new ArrayList<>();
    private AtomicBoolean initialized = new AtomicBoolean(false);

    private UploadEventManager() {
    }

    public static UploadEventManager getInstance() {
        if (instance == null) {
            synchronized (UploadEventManager.class) {
                if (instance == null) {
                    instance = new UploadEventManager();
                }
            }
        }

        return instance;
    }

    public void init(Context context) {
        // compareAndSet lets exactly one caller register the receiver, however many times init is
        // called.
        if (initialized.compareAndSet(false, true)) {
            Logger.info(TAG, "start to init  a UpLoadEventManager !");

            UploadEventReceiver receiver = new UploadEventReceiver();
            IntentFilter filter = new IntentFilter();
            filter.addAction(ACTION_UPLOAD_EVENT);

            // Registered through a local broadcast manager, so only broadcasts sent through that
            // same manager reach the receiver, not system-wide ones.
            com.qihoo360.replugin.loader.b.PluginLocalBroadcastManager.registerReceiver(com.qihoo360.replugin.loader.b.PluginLocalBroadcastManager.getInstance(context), receiver, filter);
        } else {
            Logger.info(TAG, "the UpLoadEventManager is already initialized !");
        }
    }

    interface UploadEventCallback {
        void onUploadRequested();
    }

    public void addCallback(UploadEventCallback cb) {
        //has to init already.
        if (initialized.compareAndSet(true, true)) {
            synchronized (mCallbacks) {
                mCallbacks.add(cb);
            }
        } else {
            Logger.warn(TAG, "before registerEventCallBack, the UpLoadEventManager should call init() first !");
        }
    }

    private class UploadEventReceiver extends BroadcastReceiver {
        @Override
        public void onReceive(Context context, Intent intent) {
            if (!intent.getAction().equals(ACTION_UPLOAD_EVENT))
                return;

            // Holding the list lock while iterating keeps a concurrent addCallback from modifying
            // the list mid-loop.
            synchronized (mCallbacks) {
                for (UploadEventCallback callback : mCallbacks) {
                    if (callback != null) {
                        callback.onUploadRequested();
                    }
                }
            }
        }
    }
}
