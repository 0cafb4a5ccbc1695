/*
 * Holds a lookup's status code and its IpInfoData payload, and makes both Parcelable so they can
 * cross component boundaries. writeToParcel and the Parcel constructor must handle the fields in
 * the same order.
 */
package com.cydetec.common.utils.ip;

import android.os.Parcel;
import android.os.Parcelable;

public class IpInfoBean implements Parcelable {
    public int code;
    public IpInfoData data;

    @Override
    public String toString() {
        // A null data prints as an empty value instead of the text null.
        return "LJIPInfoBean{" +
                "code=" + code +
                ", data=" + (data == null ? "" : data.toString()) +
                '}';
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeInt(this.code);
        // Writes data as a nested Parcelable; a null data is written as a null marker and read
        // back as null.
        dest.writeParcelable(this.data, flags);
    }

    public IpInfoBean() {
    }

    protected IpInfoBean(Parcel in) {
        this.code = in.readInt();
        // Passes IpInfoData's class loader so the nested object can be rebuilt.
        this.data = in.readParcelable(IpInfoData.class.getClassLoader());
    }

    /**
     * Android finds this static field by its name CREATOR to unparcel the class.
     */
    public static final Parcelable.Creator<IpInfoBean> CREATOR = new Parcelable.Creator<IpInfoBean>() {
        @Override
        public IpInfoBean createFromParcel(Parcel source) {
            return new IpInfoBean(source);
        }

        @Override
        public IpInfoBean[] newArray(int size) {
            return new IpInfoBean[size];
        }
    };
}
