/*
 * Turns the system close-system-dialogs broadcast into home-key callbacks. A lazily created
 * singleton registers one receiver on the first init call, and the receiver invokes each
 * registered callback when the broadcast's reason extra equals homekey. Callbacks must be added
 * after init, since addCallback rejects them with a warning until then. This class has no way to
 * remove a callback or unregister the receiver.
 */
package com.cydetec.common.dig;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.text.TextUtils;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.atomic.AtomicBoolean;

import com.cydetec.common.utils.image.Logger;

public class HomeKeyEventManager {
    private static final String TAG = HomeKeyEventManager.class.getSimpleName();
    /**
     * volatile is required for the double-checked locking in getInstance, so other threads never
     * see a partly constructed instance.
     */
    private static volatile HomeKeyEventManager instance = null;
    private final List<HomeKeyCallback> mCallbacks = new ArrayList<>();
    private AtomicBoolean initialized = new AtomicBoolean(false);

    private HomeKeyEventManager() {
    }

    public static HomeKeyEventManager getInstance() {
        if (instance == null) {
            synchronized (HomeKeyEventManager.class) {
                if (instance == null) {
                    instance = new HomeKeyEventManager();
                }
            }
        }

        return instance;
    }

    /**
     * 注册Home事件广播
     *
     * @param context 上下文
     */
    public void init(Context context) {
        // compareAndSet lets only one caller register the receiver, even when init is called
        // concurrently or repeatedly.
        if (initialized.compareAndSet(false, true)) {
            Logger.info(TAG, "start to init HomeBackEventManager!");

            HomeKeyReceiver receiver = new HomeKeyReceiver();
            IntentFilter filter = new IntentFilter();
            filter.addAction(Intent.ACTION_CLOSE_SYSTEM_DIALOGS);
            context.registerReceiver(receiver, filter);
        } else {
            Logger.info(TAG, "has to init already HomeBackEventManager!");
        }
    }

    interface HomeKeyCallback {
        void onHomeKeyPressed();
    }

    public void addCallback(HomeKeyCallback cb) {
        //has to init already.
        if (initialized.compareAndSet(true, true)) {
            synchronized (mCallbacks) {
                mCallbacks.add(cb);
            }
        } else {
            Logger.warn(TAG, "should to init() first !");
        }
    }

    private class HomeKeyReceiver extends BroadcastReceiver {
        static final String REASON_KEY = "reason";
        static final String VALUE_HOMEKEY = "homekey";

        @Override
        public void onReceive(Context context, Intent intent) {
            // This action is also sent for reasons other than the home key, so the reason extra is
            // checked before notifying anyone.
            if (!intent.getAction().equals(Intent.ACTION_CLOSE_SYSTEM_DIALOGS))
                return;

            String reason = intent.getStringExtra(REASON_KEY);
            if (!TextUtils.equals(reason, VALUE_HOMEKEY))
                return;

            // Iterating under the same lock that addCallback takes keeps a concurrent add from
            // changing the list mid-iteration.
            synchronized (mCallbacks) {
                for (HomeKeyCallback callback : mCallbacks) {
                    if (callback != null) {
                        callback.onHomeKeyPressed();
                    }
                }
            }
        }
    }
}
