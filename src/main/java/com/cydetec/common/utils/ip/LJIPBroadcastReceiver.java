package com.cydetec.common.utils.ip;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.telephony.TelephonyManager;

/**
 * Process-wide receiver that refreshes IpLocator when the network type changes. The first
 * connectivity event after creation is ignored.
 */
public class LJIPBroadcastReceiver extends BroadcastReceiver {
    /**
     * 单例instance
     */
    private static volatile LJIPBroadcastReceiver instance;

    private String mNetworkType;
    private boolean skipInitialEvent = true;

    /**
     * 返回单例
     */
    public static LJIPBroadcastReceiver getInstance() {
        // Double-checked locking: instance is volatile, so other threads see a fully built
        // receiver.
        if (instance == null) {
            synchronized (LJIPBroadcastReceiver.class) {
                if (instance == null) {
                    instance = new LJIPBroadcastReceiver();
                }
            }
        }
        return instance;
    }

    /**
     * 广播过滤 action
     */
    private IntentFilter mIntentFilter = new IntentFilter();

    /**
     * 处理所有对 boradcast actions 的添加操作
     */
    public synchronized void addFilter(String action) {
        // Add actions before register. The filter is handed to the system at registration, so
        // later additions take effect only on the next register call. The log line is written even
        // for duplicates.
        if (!mIntentFilter.hasAction(action)) {
            mIntentFilter.addAction(action);
        }
        IpLog.info("add action %s", action);
    }

    /**
     * 获取上下文变量
     */
    private Context mContext;

    /**
     * 注册广播
     *
     * @param context 上文
     */
    public synchronized void register(Context context) {
        mContext = context;
        try {
            IpLog.info("Register broadcast.");
            // Failures are logged rather than thrown, so callers cannot tell whether registration
            // succeeded.
            context.registerReceiver(instance, mIntentFilter);
        } catch (Throwable t) {
            IpLog.warn("Register broadcast exception:%s", t.toString());
        }
    }

    /**
     * 反注册广播
     *
     * @param context 上文
     */
    public synchronized void unregister(Context context) {
        try {
            IpLog.info("Unregister broadcast.");
            context.unregisterReceiver(this);
            mContext = context;
        } catch (Throwable t) {
            IpLog.warn("Unregister broadcast exception:%s", t.toString());
        }
    }

    /**
     * 接收广播 并处理广播
     */
    @Override
    public void onReceive(Context context, Intent intent) {
        try {
            // Any exception, such as one from an intent without an action, is logged here so it
            // never escapes onReceive.
            handleConnectivityChange(context, intent);
        } catch (Throwable t) {
            IpLog.warn("Broadcast receiver onReceive exception:%s", t.toString());
        }
    }

    /**
     * 只处理 网络变化的 broadcastreceiver，第一次收到的广播跳过
     *
     * @param context 上行文
     * @param intent  需要处理的 广播intent
     * @return context 或 intent 为空时返回 false
     */
    private synchronized boolean handleConnectivityChange(Context context, Intent intent) {
        if (context == null || intent == null) {
            return false;
        }
        // Other actions in the filter are accepted but not handled here.
        if (!intent.getAction().equals(ConnectivityManager.CONNECTIVITY_ACTION)) {
            return true;
        }
        // Registering for CONNECTIVITY_ACTION delivers the current sticky state at once; that is
        // not a change, so it is dropped. The flag is never set back, so only the first event
        // after construction is skipped.
        if (skipInitialEvent) {
            // 第一次初始化 跳过 不处理
            skipInitialEvent = false;
            return true;
        }

        // Uses the context saved by register to look up the network type.
        String networkType = getNetworkType(mContext);
        IpLog.info("network %s changed to %s", mNetworkType, networkType);
        // Losing the network clears the stored type, so the next connection always counts as a
        // change.
        if (networkType == null) {
            // 此时没有网路 返回
            mNetworkType = null;
            return true;
        }
        String lastNetworkType = mNetworkType;
        mNetworkType = networkType;
        // 如果networkType变化了 需要更新 ip 数据
        if (!networkType.equals(lastNetworkType)) {
            IpLog.info("try to update public ip info.");
            // 更新 IPLocator 信息
            IpLocator.getInstance(mContext.getApplicationContext()).refresh();
        }
        return true;
    }

    /*
     * 判断网络状况的类型 ： WIFI?MOBILE
     *
     * @return 网络类型(WIFI,GPRS,LTE 等)，没有网络时为 null
     */

    public static String getNetworkType(Context context) {

        // Returns null with no active network, WIFI, or a mobile subtype name. It returns unknown
        // for other transports, a missing TelephonyManager, or any exception.
        try {

            String strNetworkType = "unknown";
            ConnectivityManager manager = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
            NetworkInfo networkInfo = manager.getActiveNetworkInfo();
            if (networkInfo == null) {
                return null;
            }

            if (networkInfo.getType() == ConnectivityManager.TYPE_WIFI) {
                strNetworkType = "WIFI";
            } else if (networkInfo.getType() == ConnectivityManager.TYPE_MOBILE) {
                TelephonyManager telephonyManager = (TelephonyManager) context.getSystemService(Context.TELEPHONY_SERVICE);

                // Without a TelephonyManager, a mobile connection stays unknown.
                if (telephonyManager != null) {
                    int networkType = telephonyManager.getNetworkType();
                    switch (networkType) {
                    /*
                     * GPRS : 2G(2.5) General Packet Radia Service 114kbps
                     * EDGE : 2G(2.75G) Enhanced Data Rate for GSM Evolution 384kbps
                     * UMTS : 3G WCDMA 联通3G Universal Mobile Telecommunication
                     * System 完整的3G移动通信技术标准
                     * CDMA : 2G 电信 Code Division Multiple Access 码分多址
                     * EVDO_0 : 3G (EVDO 全程 CDMA2000 1xEV-DO) Evolution - Data Only (Data
                     * Optimized) 153.6kps - 2.4mbps 属于3G
                     * EVDO_A : 3G 1.8mbps - 3.1mbps 属于3G过渡，3.5G
                     * 1xRTT : 2G CDMA2000 1xRTT (RTT - 无线电传输技术) 144kbps 2G的过渡,
                     * 称为2.5G
                     * EHRPD : 3G CDMA2000向LTE 4G的中间产物 Evolved High Rate Packet Data
                     * HSUPA : 3G High Speed Uplink Packet Access 上行链路速度 3.5G
                     * HSDPA : 3G High Speed Downlink Packet Access 下行链路速度 高速下行
                     * 分组接入 3.5G
                     * HSPA : 3G (分HSDPA,HSUPA) High Speed Packet Access
                     * IDEN : 2G Integrated Dispatch Enhanced Networks 集群移动通信网络 例如国外的
                     * 铱星
                     * EVDO_B : 3G EV-DO Rev.B 14.7Mbps 下行 3.5G
                     * LTE : 4G Long Term Evolution FDD-LTE 和 TDD-LTE , 3G过渡，升级版
                     * LTE Advanced 才是4G
                     * HSPAP : 3G HSPAP 比 HSDPA 快些
                     */
                        case TelephonyManager.NETWORK_TYPE_GPRS:
                            strNetworkType = "GPRS";
                            break;
                        case TelephonyManager.NETWORK_TYPE_EDGE:
                            strNetworkType = "EDGE";
                            break;
                        case TelephonyManager.NETWORK_TYPE_UMTS:
                            strNetworkType = "UMTS";
                            break;
                        case TelephonyManager.NETWORK_TYPE_CDMA:
                            strNetworkType = "CDMA";
                            break;
                        case TelephonyManager.NETWORK_TYPE_EVDO_0:
                            strNetworkType = "EVDO_0";
                            break;
                        case TelephonyManager.NETWORK_TYPE_EVDO_A:
                            strNetworkType = "EVDO_A";
                            break;
                        case TelephonyManager.NETWORK_TYPE_1xRTT:
                            strNetworkType = "1xRTT";
                            break;
                        case TelephonyManager.NETWORK_TYPE_HSDPA:
                            strNetworkType = "HSDPA";
                            break;
                        case TelephonyManager.NETWORK_TYPE_HSUPA:
                            strNetworkType = "HSUPA";
                            break;
                        case TelephonyManager.NETWORK_TYPE_HSPA:
                            strNetworkType = "HSPA";
                            break;
                        case TelephonyManager.NETWORK_TYPE_IDEN:
                            strNetworkType = "iDen";
                            break;
                        case TelephonyManager.NETWORK_TYPE_EVDO_B:
                            strNetworkType = "EVDO_B";
                            break;
                        case TelephonyManager.NETWORK_TYPE_LTE:
                            strNetworkType = "LTE";
                            break;
                        case TelephonyManager.NETWORK_TYPE_EHRPD:
                            strNetworkType = "eHRPD";
                            break;
                        case TelephonyManager.NETWORK_TYPE_HSPAP:
                            strNetworkType = "HSPA+";
                            break;
                        default:
                            // Subtypes not listed keep their raw code, for example MOBILE(0) for
                            // NETWORK_TYPE_UNKNOWN.
                            strNetworkType = "MOBILE(" + networkType + ")";
                            break;
                    }
                }

            }

            return strNetworkType;
        } catch (Throwable t) {
            IpLog.info("getNetworkType exception:%s", t.toString());
        }
        return "unknown";
    }

}
