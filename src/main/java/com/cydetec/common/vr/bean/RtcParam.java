/*
 * Carries ucid, environment flags, app id and key, token, user agent, device id and a time offset,
 * and makes them Parcelable. Beyond the usual Parcelable round trip, toBytes flattens any
 * Parcelable to a byte array and fromBytes turns one back into a Parcel positioned at its start.
 * So RtcParam.CREATOR.createFromParcel(fromBytes(toBytes(p))) rebuilds p.
 */
package com.cydetec.common.vr.bean;

import android.os.Parcel;
import android.os.Parcelable;
import android.support.annotation.NonNull;

public class RtcParam implements Parcelable {

    public String ucid;

    public boolean isDebugEnv;

    public int serverEnv;

    public String ua;

    public String appId;

    public String appKey;

    public String token;

    public String deviceId;

    public long timeDifference;

    /**
     * timeDifference is not a parameter and stays 0 until set. The parameter order (token before
     * appId) differs from the Parcel order, so the two must not be confused.
     */
    public RtcParam(@NonNull String ucid, boolean isDebugEnv, int serverEnv, @NonNull String token,
                    @NonNull String appId, @NonNull String appKey, @NonNull String ua, @NonNull String deviceId) {
        this.ucid = ucid;
        this.isDebugEnv = isDebugEnv;
        this.serverEnv = serverEnv;
        this.token = token;
        this.appId = appId;
        this.appKey = appKey;
        this.ua = ua;
        this.deviceId = deviceId;
    }

    @Override
    public String toString() {
        return "RtcParam{" +
                "ucid='" + ucid + '\'' +
                ", isDebugEnv=" + isDebugEnv +
                ", serverEnv=" + serverEnv +
                ", ua='" + ua + '\'' +
                ", appId='" + appId + '\'' +
                ", appKey='" + appKey + '\'' +
                ", token='" + token + '\'' +
                ", deviceId='" + deviceId + '\'' +
                ", timeDifference=" + timeDifference +
                '}';
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel out, int flags) {
        out.writeString(this.ucid);
        // The boolean goes out as one byte, 1 or 0; the reader treats any non-zero byte as true.
        out.writeByte((byte) (this.isDebugEnv ? 1 : 0));
        out.writeInt(this.serverEnv);
        out.writeString(this.ua);
        out.writeString(this.appId);
        out.writeString(this.appKey);
        out.writeString(this.token);
        out.writeString(this.deviceId);
        // Field order here must match the Parcel constructor: ucid, isDebugEnv, serverEnv, ua,
        // appId, appKey, token, deviceId, timeDifference.
        out.writeLong(this.timeDifference);
    }

    public static final Creator<RtcParam> CREATOR = new Creator<RtcParam>() {
        @Override
        public RtcParam createFromParcel(Parcel in) {
            return new RtcParam(in);
        }

        @Override
        public RtcParam[] newArray(int size) {
            return new RtcParam[size];
        }
    };

    public RtcParam(Parcel in) {
        this.ucid = in.readString();
        this.isDebugEnv = in.readByte() != 0;
        this.serverEnv = in.readInt();
        this.ua = in.readString();
        this.appId = in.readString();
        this.appKey = in.readString();
        this.token = in.readString();
        this.deviceId = in.readString();
        this.timeDifference = in.readLong();
    }

    /**
     * Parcel转换成二进制byte
     *
     * @param parcelable 实现 Parcelable 的数据类
     * @return 序列化后的二进制，parcelable 为 null 时返回 null
     */
    public static byte[] toBytes(Parcelable parcelable) {
        // Flags 0 asks for a plain write with no special return-value handling.
        if (parcelable == null) return null;
        Parcel parcel = Parcel.obtain();
        parcelable.writeToParcel(parcel, 0);
        // marshall copies the contents into a new array before recycle returns the Parcel to the
        // pool, so the array stays usable afterward.
        byte[] data = parcel.marshall();
        parcel.recycle();
        return data;
    }

    /**
     * 二进制byte转换为Parcel
     *
     * @param bytes 待转换的二进制数据
     * @return 读取位置已重置的 Parcel，bytes 为空时返回 null
     */
    public static Parcel fromBytes(byte[] bytes) {
        if (bytes == null || bytes.length == 0)
            return null;
        Parcel parcel = Parcel.obtain();
        // unmarshall leaves the read position at the end of the data, so the position is reset to
        // 0 before returning. The caller owns the returned Parcel and should recycle it after
        // reading.
        parcel.unmarshall(bytes, 0, bytes.length);
        parcel.setDataPosition(0);
        return parcel;
    }
}
