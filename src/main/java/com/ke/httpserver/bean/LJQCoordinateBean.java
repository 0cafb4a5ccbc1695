package com.ke.httpserver.bean;

import android.os.Parcel;
import android.os.Parcelable;

public class LJQCoordinateBean implements Parcelable {
    public double longitude;
    public double latitude;

    public LJQCoordinateBean() {
    }

    protected LJQCoordinateBean(Parcel in) {
        this.longitude = in.readDouble();
        this.latitude = in.readDouble();
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeDouble(this.longitude);
        dest.writeDouble(this.latitude);
    }

    @Override
    public int describeContents() {
        return 0;
    }

    public static final Creator<LJQCoordinateBean> CREATOR = new Creator<LJQCoordinateBean>() {
        @Override
        public LJQCoordinateBean createFromParcel(Parcel source) {
            return new LJQCoordinateBean(source);
        }

        @Override
        public LJQCoordinateBean[] newArray(int size) {
            return new LJQCoordinateBean[size];
        }
    };
}
