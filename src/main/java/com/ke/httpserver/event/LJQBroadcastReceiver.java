/*
 * Listens for connectivity broadcasts and, when the network type changes to a new non-null value,
 * starts an upload of stored data and an asynchronous purge of excess database rows. A single
 * lazily created instance holds the intent filter, the context and the last seen network type.
 * Actions are collected with addFilter, and register posts the actual registerReceiver call as a
 * task through ThreadPoolUtils, so registration uses whatever actions the filter holds when that
 * task runs.
 */
package com.ke.httpserver.event;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.net.ConnectivityManager;
import android.text.TextUtils;

import com.ke.httpserver.LJQTools;
import com.ke.httpserver.database.LJQDbUtils;
import com.ke.httpserver.upload.LJQUploadUtils;
import com.cydetec.common.utils.ip.LJIPBroadcastReceiver;
import com.cydetec.common.utils.thread.ThreadPoolUtils;

public class LJQBroadcastReceiver extends BroadcastReceiver {

    /**
     * Volatile so the double-checked locking in getInstance never hands out a partly constructed
     * instance.
     */
    private static volatile LJQBroadcastReceiver mSelf = null;
    private IntentFilter mIntentFilter = null;
    private Context mContext;
    /**
     * Set back to null when no network type is reported, so a later reconnect to the same type
     * still counts as a change.
     */
    private String mNetworkType = null;//last network type

    private LJQBroadcastReceiver() {
        mIntentFilter = new IntentFilter();
    }

    public static LJQBroadcastReceiver getInstance() {
        if (mSelf == null) {
            synchronized (LJQBroadcastReceiver.class) {
                if (mSelf == null) {
                    mSelf = new LJQBroadcastReceiver();
                }
            }
        }
        return mSelf;
    }

    /**
     * Duplicate actions are skipped via hasAction, but the log line is written on every call.
     */
    public synchronized void addFilter(String action) {
        if (!mIntentFilter.hasAction(action)) {
            mIntentFilter.addAction(action);
        }
        LJQTools.i("add action %s", action);
    }

    /**
     * The context is stored for handleEvents, which reads the network type from it; failures
     * inside the posted task are only logged, never reported to the caller.
     */
    public synchronized void register(final Context context) {
        mContext = context;
        ThreadPoolUtils.post(new Runnable() {
            @Override
            public void run() {
                try {
                    LJQTools.i("Register broadcast receiver");
                    context.registerReceiver(mSelf, mIntentFilter);
                } catch (Throwable e) {
                    LJQTools.i("Register broadcast receiver exception:" + e.toString());
                }
            }
        });
    }

    /**
     * Unregistering a receiver that is not registered makes Android throw, and that is caught and
     * logged here.
     */
    public synchronized void unregister(Context context) {
        try {
            LJQTools.i("Unregister broadcast receiver.");
            context.unregisterReceiver(this);
            this.mContext = context;
        } catch (Throwable e) {
            LJQTools.i("Unregister broadcast receiver exception:" + e.toString());
        }
    }

    @Override
    public void onReceive(Context context, Intent intent) {
        // Any Throwable from handling is logged instead of propagating into broadcast dispatch.
        try {
            handleEvents(context, intent);
        } catch (Throwable e) {
            LJQTools.i("Broadcast receiver onReceive exception:" + e.toString());
        }
    }


    private synchronized void handleEvents(Context context, Intent intent) {
        // Only CONNECTIVITY_ACTION is handled; the network type is read through the stored
        // mContext rather than the context passed in.
        if (context != null && intent != null && TextUtils.equals(intent.getAction(), ConnectivityManager.CONNECTIVITY_ACTION)) {
            String newNetworkType = LJIPBroadcastReceiver.getNetworkType(mContext);
            LJQTools.i("network %s changed to %s", mNetworkType, newNetworkType);

            // No network type: forget the previous one and do nothing, so WIFI, then none, then
            // WIFI triggers an upload on the second WIFI.
            if (newNetworkType == null) {
                mNetworkType = null;
                return;
            }

            String lastNetworkType = mNetworkType;
            mNetworkType = newNetworkType;
            // Same type as before, such as WIFI followed by WIFI, updates nothing else and skips
            // the upload.
            if (newNetworkType.equals(lastNetworkType)) {
                return;
            }

            //网络变化时，主动上传数据
            LJQTools.i("try to upload data on network changed.");
            // An exception from either step is printed and swallowed, and the new network type
            // stays recorded.
            try {
                LJQUploadUtils.getInstance().uploadLJQData();
                //在上传时，删除数据库中超量的数据
                LJQDbUtils.asyncClearOverMaxThresholdData();
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }
}
