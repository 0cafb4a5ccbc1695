/*
 * Carries the header sent with every batch of items. It holds app identity fields set through the
 * setters and device fields that the constructor collects at once from the context returned by
 * AppContext.getContext(). applyOverrides then lets an input map replace any collected device
 * field, and DigPostSerializer copies the result into each batch header. oaid has no collector
 * here and stays null unless the map supplies it.
 */
package com.cydetec.common.dig;

import android.content.Context;
import android.os.Build;
import android.text.TextUtils;
import android.util.DisplayMetrics;

import com.cydetec.common.utils.AppContext;
import com.cydetec.common.utils.device.AppIdUtils;

import java.util.Map;

/**
 * 打点外部参数
 */

public class DigParams {
    private String channel;//渠道号
    private String udid;//设备唯一号
    private String uuid;
    private String ssid;
    private String token;//token

    private String packageName;//包名
    private String userAgent;//user Agent

    public String deviceUid;//系统全局设备id，lj_imei不为空时lj_imei优先，lj_device_id_android其次
    public String ljImei;                //设备imei
    public String ljAndroidId;           //android id
    public String ljDeviceIdAndroid;     //设备id
    public String mac_id;
    public String duid;
    public String oaid;
    public String lib;                   //系统
    public String manufacturer;          //手机厂商信息
    public String model;                 //型号
    public String os;                    //操作系统
    public String osVersion;             //RELEASE
    public String screenHeight;          //屏幕高度
    public String screenWidth;           //屏幕宽度

    public String getUserAgent() {
        return userAgent;
    }

    public void setUserAgent(String userAgent) {
        this.userAgent = userAgent;
    }

    public String getChannel() {
        return channel;
    }

    public void setChannel(String mChannel) {
        this.channel = mChannel;
    }

    public String getUdid() {
        return udid;
    }

    public void setUdid(String mUdid) {
        this.udid = mUdid;
    }

    public String getUuid() {
        return uuid;
    }

    public void setUuid(String mUuid) {
        this.uuid = mUuid;
    }

    public String getSsid() {
        return ssid;
    }

    public void setSsid(String mSsid) {
        this.ssid = mSsid;
    }

    public String getToken() {
        return token;
    }

    public void setToken(String mToken) {
        this.token = mToken;
    }

    public String getPackageName() {
        return packageName;
    }

    public void setPackageName(String packageName) {
        this.packageName = packageName;
    }

    /**
     * Labels use m-prefixed names for the first seven fields, for example mPkgName for
     * packageName, so they differ from the field names.
     */
    @Override
    public String toString() {
        return "DigParams{" +
                "mChannel='" + channel + '\'' +
                ", mUdid='" + udid + '\'' +
                ", mUuid='" + uuid + '\'' +
                ", mSsid='" + ssid + '\'' +
                ", mToken='" + token + '\'' +
                ", mPkgName='" + packageName + '\'' +
                ", mUserAgent='" + userAgent + '\'' +
                ", device_uid='" + deviceUid + '\'' +
                ", lj_imei='" + ljImei + '\'' +
                ", lj_android_id='" + ljAndroidId + '\'' +
                ", lj_device_id_android='" + ljDeviceIdAndroid + '\'' +
                ", mac_id='" + mac_id + '\'' +
                ", oaid='" + oaid + '\'' +
                ", lib='" + lib + '\'' +
                ", manufacturer='" + manufacturer + '\'' +
                ", model='" + model + '\'' +
                ", os='" + os + '\'' +
                ", os_version='" + osVersion + '\'' +
                ", screen_height='" + screenHeight + '\'' +
                ", screen_width='" + screenWidth + '\'' +
                '}';
    }

    /**
     * Collection happens in the constructor, so every new instance, each DigParamsWrapper
     * included, queries the device again before any setter runs.
     */
    public DigParams() {
        collectDeviceInfo(AppContext.getContext());
    }

    /**
     * 收集设备信息
     *
     * @param context app context
     */
    public void collectDeviceInfo(Context context) {
        // 设备id
        this.ljDeviceIdAndroid = AppIdUtils.getAndroidDeviceId(context);
        this.ljImei = DigUtils.getIMEI(context);
        this.duid = DigUtils.getAppKey();
        this.channel = DigUtils.getChannel();

        // If both ljImei and ljDeviceIdAndroid are empty, deviceUid stays null. ljAndroidId is
        // read after this choice and never feeds deviceUid.
        if (!TextUtils.isEmpty(ljImei)) {
            this.deviceUid = ljImei;
        } else if (!TextUtils.isEmpty(ljDeviceIdAndroid)) {
            this.deviceUid = ljDeviceIdAndroid;
        }
        this.ljAndroidId = DigUtils.getAndroidId(context);
        this.mac_id = DigUtils.getDeviceInfo(context);

        // 系统
        this.lib = "Android";
        // 手机厂商信息
        this.manufacturer = Build.MANUFACTURER == null ? "UNKNOWN" : Build.MANUFACTURER;
        // 型号
        this.model = TextUtils.isEmpty(Build.MODEL) ? "UNKNOWN" : Build.MODEL.trim();
        //Android
        this.os = "Android";
        // 操作系统版本号
        this.osVersion = Build.VERSION.RELEASE == null ? "UNKNOWN" : Build.VERSION.RELEASE;
        // 屏幕尺寸
        DisplayMetrics dm = context.getResources().getDisplayMetrics();
        // Pixel counts become decimal strings: a 1080 × 2340 display gives screenHeight "2340" and
        // screenWidth "1080". The Build fields above fall back to "UNKNOWN" when null, and model
        // is also trimmed and falls back when empty.
        this.screenHeight = "" + dm.heightPixels;
        this.screenWidth = "" + dm.widthPixels;
    }

    /**
     * 使用传入的自定义值更新config
     * @param data
     */
    public void applyOverrides(Map<String, String> data) {
        // A null or empty map leaves every collected value as it is. Otherwise each key below that
        // is present replaces its field, even with a null value, and absent keys keep the current
        // value.
        if (data == null || data.isEmpty()) {
            return;
        }
        // Overriding deviceUid does not change ljImei or ljDeviceIdAndroid. Overriding those does
        // not recompute deviceUid, since that choice was made in collectDeviceInfo.
        this.deviceUid = DigDataAssembleFactory.getMapValueOrDefault(data, DigKeys.deviceUid, this.deviceUid);
        this.ljImei = DigDataAssembleFactory.getMapValueOrDefault(data, DigKeys.ljImei, this.ljImei);
        this.ljAndroidId = DigDataAssembleFactory.getMapValueOrDefault(data, DigKeys.ljAndroidId, this.ljAndroidId);
        this.ljDeviceIdAndroid = DigDataAssembleFactory.getMapValueOrDefault(data, DigKeys.ljDeviceIdAndroid, this.ljDeviceIdAndroid);
        this.mac_id = DigDataAssembleFactory.getMapValueOrDefault(data, DigKeys.mac_id, this.mac_id);
        this.duid = DigDataAssembleFactory.getMapValueOrDefault(data, DigKeys.duid, this.duid);
        this.oaid = DigDataAssembleFactory.getMapValueOrDefault(data, DigKeys.oaid, this.oaid);

        this.lib = DigDataAssembleFactory.getMapValueOrDefault(data, DigKeys.lib, this.lib);
        this.manufacturer = DigDataAssembleFactory.getMapValueOrDefault(data, DigKeys.manufacturer, this.manufacturer);
        this.model = DigDataAssembleFactory.getMapValueOrDefault(data, DigKeys.model, this.model);

        this.os = DigDataAssembleFactory.getMapValueOrDefault(data, DigKeys.os, this.os);
        // The header OS version is read from os_version, not osVersion: a map holding only
        // osVersion=12 leaves this field at the collected Build release.
        this.osVersion = DigDataAssembleFactory.getMapValueOrDefault(data, DigKeys.osVersionName, this.osVersion);
        this.screenHeight = DigDataAssembleFactory.getMapValueOrDefault(data, DigKeys.screenHeight, this.screenHeight);
        this.screenWidth = DigDataAssembleFactory.getMapValueOrDefault(data, DigKeys.screenWidth, this.screenWidth);
    }
}
