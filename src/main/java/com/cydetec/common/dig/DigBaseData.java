package com.cydetec.common.dig;

import com.google.gson.annotations.SerializedName;

abstract class DigBaseData {

    /**
     * Gson writes this under the key c, so the field name never reaches the payload.
     */
    @SerializedName(value = "c")
    private String flavor;

    /**
     * Public, and also settable through setPkgName. Its Gson key is pkg_name.
     */
    @SerializedName(value = "pkg_name")
    public String pkgName;

    private String udid; //设备udid
    private String uuid; //设备的uuid

    public String getUdid() {
        return udid;
    }

    public void setUdid(String udid) {
        this.udid = udid;
    }

    public String getUuid() {
        return uuid;
    }

    public void setUuid(String uuid) {
        this.uuid = uuid;
    }

    public String getFlavor() {
        return flavor;
    }

    public void setFlavor(String flavor) {
        this.flavor = flavor;
    }

    public String getPkgName() {
        return pkgName;
    }

    public void setPkgName(String pkgName) {
        this.pkgName = pkgName;
    }

    public String getFallbackValue() {
        return null;
    }

    /**
     * JSON keys are the snake_case names of DigKeys and the samedata columns; fields without
     * SerializedName use their Java names, mac_id included.
     */
    @SerializedName("device_uid")
    public String deviceUid; // 设备UID
    @SerializedName("lj_imei")
    public String ljImei; // 设备的imei
    @SerializedName("lj_android_id")
    public String ljAndroidId; // android id
    @SerializedName("lj_device_id_android")
    public String ljDeviceIdAndroid; // android设备ID
    public String mac_id; // mac地址
    public String duid; // 设备ID
    public String oaid; //设备厂商分配的oaid
    public String lib;
    @SerializedName("os_version")
    public String osVersion; // 操作系统版本
    public String os;  // 操作系统
    @SerializedName("screen_height")
    public String screenHeight; //设备屏幕高度
    @SerializedName("screen_width")
    public String screenWidth;//设备屏幕宽度
    public String manufacturer; //设备生产厂商
    public String model; //设备型号
}
