package com.qihoo360.replugin.loader.b;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.support.v4.content.LocalBroadcastManager;

/**
 * Stand-in for the plug-in framework's local broadcast manager (RePlugin's plug-in library is not
 * served). The framework hands the manager out as a plain Object; here it is the support library's
 * LocalBroadcastManager, which does the delivery.
 */
public class PluginLocalBroadcastManager {

    public static Object getInstance(Context context) {
        return LocalBroadcastManager.getInstance(context);
    }

    public static void registerReceiver(Object manager, BroadcastReceiver receiver, IntentFilter filter) {
        ((LocalBroadcastManager) manager).registerReceiver(receiver, filter);
    }

    public static void unregisterReceiver(Object manager, BroadcastReceiver receiver) {
        ((LocalBroadcastManager) manager).unregisterReceiver(receiver);
    }

    public static boolean sendBroadcast(Object manager, Intent intent) {
        return ((LocalBroadcastManager) manager).sendBroadcast(intent);
    }
}
