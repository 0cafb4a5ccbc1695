/*
 * Gathers device identifiers for data-collection requests: newInstance fills uuid, ssid, IMEI,
 * Android id, MAC address and device id, and the bean can cross a Parcel. All lookups share one
 * try block, so the first one that throws leaves its own field and every later one null, while
 * earlier fields keep their values. The error is logged and a partly filled bean is still
 * returned, never null.
 */
package com.ke.httpserver.bean;

import android.content.Context;
import android.os.Parcel;
import android.os.Parcelable;

import com.ke.httpserver.LJQDigDependencyManager;
import com.ke.httpserver.LJQTools;
import com.cydetec.common.utils.device.AppIdUtils;

/**
 * 数据采集需要请求的参数，或者字段
 */
public class LJQDigQueryParams implements Parcelable {

    /**
     * Android id
     */
    public String android_id;
    /**
     * IMEI
     */
    public String imei;
    /**
     * mac id
     */
    public String mac_id;
    /**
     * 主产品埋点方案 uuid
     */
    public String uuid;
    /**
     * SSID
     */
    public String ssid;

    public String cydetec_device_id;

    /**
     * 用于创建 json 的方法，将指定的数据写入到实例中
     */
    public static LJQDigQueryParams newInstance(Context context) {
        // Starts with every field null; each lookup below fills one field in turn.
        LJQDigQueryParams params = new LJQDigQueryParams();
        try {
            params.uuid = LJQDigDependencyManager.getIdfi();
            params.ssid = LJQDigDependencyManager.getSsid();
            params.imei = AppIdUtils.getIMEI(context);
            params.android_id = AppIdUtils.getAndroidId(context);
            params.mac_id = AppIdUtils.getMacAddress(context);
            // Runs last, so a throw from any earlier lookup leaves this field null even if getUdid
            // itself would succeed.
            params.cydetec_device_id = LJQDigDependencyManager.getUdid();
        } catch (Throwable ignore) {
            LJQTools.w("new LJQDigQueryParams e:" + ignore.toString());
        }
        return params;
    }

    public LJQDigQueryParams() {
    }

    /**
     * Write order (imei, android_id, mac_id, uuid, ssid, cydetec_device_id) differs from
     * declaration order; the Parcel constructor must read in this exact order.
     */
    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(this.imei);
        dest.writeString(this.android_id);
        dest.writeString(this.mac_id);
        dest.writeString(this.uuid);
        dest.writeString(this.ssid);
        dest.writeString(this.cydetec_device_id);
    }

    /**
     * Reads the same six strings in writeToParcel's order; changing the order on one side only
     * would shift every value into the wrong field.
     */
    protected LJQDigQueryParams(Parcel in) {
        this.imei = in.readString();
        this.android_id = in.readString();
        this.mac_id = in.readString();
        this.uuid = in.readString();
        this.ssid = in.readString();
        this.cydetec_device_id = in.readString();
    }

    @Override
    public int describeContents() {
        return 0;
    }

    public static final Creator<LJQDigQueryParams> CREATOR = new Creator<LJQDigQueryParams>() {
        @Override
        public LJQDigQueryParams createFromParcel(Parcel source) {
            return new LJQDigQueryParams(source);
        }

        @Override
        public LJQDigQueryParams[] newArray(int size) {
            return new LJQDigQueryParams[size];
        }
    };
}
