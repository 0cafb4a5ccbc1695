/*
 * Reduces the active connection reported by ConnectivityManager to a one-byte code. No connection,
 * or one that cannot be read, gives 99. Wi-Fi gives 1, and any other non-mobile type gives 0. A
 * mobile connection is split by radio subtype: GPRS, EDGE, CDMA, 1xRTT and iDEN give 2, LTE and NR
 * give 4, and UNKNOWN gives 0.
 */
package com.cydetec.common.utils.image;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.telephony.TelephonyManager;

/**
 * Network type as a code: 1 wifi, 2 2G, 3 3G, 4 4G, 99 disconnected, 0 connected but of
 * another or unknown type.
 */
public final class NetworkUtils {
    private static final byte TYPE_UNKNOWN = 0;
    private static final byte TYPE_WIFI = 1;
    private static final byte TYPE_2G = 2;
    private static final byte TYPE_3G = 3;
    private static final byte TYPE_4G = 4;
    private static final byte TYPE_NONE = 99;

    private NetworkUtils() {
    }

    public static byte getNetworkType(Context context) {
        NetworkInfo info = null;
        try {
            ConnectivityManager cm = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
            info = cm == null ? null : cm.getActiveNetworkInfo();
        } catch (Exception e) {
            // Without the permission the network counts as disconnected.
        }
        // A network that exists but is still connecting is treated the same as having none, so it
        // reports 99.
        if (info == null || !info.isConnected()) {
            return TYPE_NONE;
        }
        if (info.getType() == ConnectivityManager.TYPE_WIFI) {
            return TYPE_WIFI;
        }
        if (info.getType() != ConnectivityManager.TYPE_MOBILE) {
            return TYPE_UNKNOWN;
        }
        // Example: a mobile connection with subtype EDGE returns 2 here, while one with subtype
        // LTE returns 4.
        switch (info.getSubtype()) {
            case TelephonyManager.NETWORK_TYPE_GPRS:
            case TelephonyManager.NETWORK_TYPE_EDGE:
            case TelephonyManager.NETWORK_TYPE_CDMA:
            case TelephonyManager.NETWORK_TYPE_1xRTT:
            case TelephonyManager.NETWORK_TYPE_IDEN:
                return TYPE_2G;
            case TelephonyManager.NETWORK_TYPE_LTE:
            case TelephonyManager.NETWORK_TYPE_NR:
                return TYPE_4G;
            case TelephonyManager.NETWORK_TYPE_UNKNOWN:
                return TYPE_UNKNOWN;
            // Any mobile subtype not named above, such as UMTS or HSPA, or one from a newer
            // platform, lands here and reads as 3G.
            default:
                return TYPE_3G;
        }
    }
}
