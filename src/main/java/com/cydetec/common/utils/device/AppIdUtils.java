package com.cydetec.common.utils.device;

import android.Manifest;
import android.annotation.SuppressLint;
import android.content.Context;
import android.content.SharedPreferences;
import android.net.wifi.WifiInfo;
import android.net.wifi.WifiManager;
import android.provider.Settings;
import android.telephony.TelephonyManager;
import android.text.TextUtils;
import android.util.DisplayMetrics;

import com.cydetec.common.vr.util.cache.Md5Utils;

import java.util.UUID;

/**
 * Device and install ids. Ids that need a permission are empty without it; the install UUID is
 * made once and kept in SharedPreferences.
 */
public final class AppIdUtils {
    private static final String PREFS = "common_app_id";
    private static final String KEY_UUID = "uuid";

    private AppIdUtils() {
    }

    /**
     * The id of this app on this device, as sent in the user agent: the udid.
     */
    public static String getAppId(Context context) {
        return getUdid(context);
    }

    /**
     * IMEI when readable, else the Android-based device id.
     */
    public static String getDeviceId(Context context) {
        String imei = getIMEI(context);
        return TextUtils.isEmpty(imei) ? getAndroidDeviceId(context) : imei;
    }

    /**
     * ANDROID_ID, or the install UUID where the system gives none.
     */
    public static String getAndroidDeviceId(Context context) {
        String androidId = getAndroidId(context);
        return TextUtils.isEmpty(androidId) ? getUuid(context) : androidId;
    }

    /**
     * A fixed-length device id: the MD5 of the device id.
     */
    public static String getUdid(Context context) {
        return Md5Utils.md5(getDeviceId(context));
    }

    public static synchronized String getUuid(Context context) {
        SharedPreferences prefs = context.getSharedPreferences(PREFS, Context.MODE_PRIVATE);
        String uuid = prefs.getString(KEY_UUID, null);
        if (TextUtils.isEmpty(uuid)) {
            uuid = UUID.randomUUID().toString();
            prefs.edit().putString(KEY_UUID, uuid).apply();
        }
        return uuid;
    }

    @SuppressLint({"MissingPermission", "HardwareIds"})
    public static String getIMEI(Context context) {
        if (!DeviceUtils.checkPermissions(context, Manifest.permission.READ_PHONE_STATE)) {
            return "";
        }
        try {
            TelephonyManager tm = (TelephonyManager) context.getSystemService(Context.TELEPHONY_SERVICE);
            String imei = tm == null ? null : tm.getDeviceId();
            return imei == null ? "" : imei;
        } catch (Exception e) {
            return "";
        }
    }

    @SuppressLint("HardwareIds")
    public static String getAndroidId(Context context) {
        String id = Settings.Secure.getString(context.getContentResolver(), Settings.Secure.ANDROID_ID);
        return id == null ? "" : id;
    }

    @SuppressLint({"MissingPermission", "HardwareIds"})
    public static String getMacAddress(Context context) {
        if (!DeviceUtils.checkPermissions(context, Manifest.permission.ACCESS_WIFI_STATE)) {
            return "";
        }
        try {
            WifiManager wm = (WifiManager) context.getApplicationContext().getSystemService(Context.WIFI_SERVICE);
            WifiInfo info = wm == null ? null : wm.getConnectionInfo();
            String mac = info == null ? null : info.getMacAddress();
            return mac == null ? "" : mac;
        } catch (Exception e) {
            return "";
        }
    }

    /**
     * The hardware part of the device description sent with reports: the MAC address.
     */
    public static String getDeviceInfo(Context context) {
        return getMacAddress(context);
    }

    /**
     * Screen size in pixels, "widthxheight".
     */
    public static String getResolution(Context context) {
        DisplayMetrics dm = context.getResources().getDisplayMetrics();
        return dm.widthPixels + "x" + dm.heightPixels;
    }
}
