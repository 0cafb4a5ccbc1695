/*
 * Describes a resolved location: a coordinate object plus province, city, county, placemark and
 * the map coordinate system type, with getters, setters and Parcel support. The coordinate is
 * nested as its own Parcelable, so it is written first and read back with LJQCoordinateBean's
 * class loader before the five strings, which follow in the same order on both sides.
 */
package com.ke.httpserver.bean;

import android.os.Parcel;
import android.os.Parcelable;

public class LJQLocationBean implements Parcelable {
    /**
     * 坐标信息
     */
    public LJQCoordinateBean coordinate;
    /**
     * 省份
     */
    public String province;
    /**
     * 城市
     */
    public String city;
    /**
     * 县级、区级
     */
    public String county;
    /**
     * 街道等标识
     */
    public String placemark;
    /**
     * 当地坐标系类型
     */
    @LJQMapCoordinatesType
    public String type;

    public LJQLocationBean() {
    }

    public LJQCoordinateBean getCoordinate() {
        return coordinate;
    }

    public void setCoordinate(LJQCoordinateBean coordinate) {
        this.coordinate = coordinate;
    }

    /**
     * Creates the coordinate on first use and otherwise changes the existing object in place, so
     * any other holder of that same LJQCoordinateBean sees the new values. Longitude comes first:
     * setCoordinate(120.0, 30.0) sets longitude 120.0 and latitude 30.0.
     */
    public void setCoordinate(double lo, double la) {
        if (null == coordinate) {
            coordinate = new LJQCoordinateBean();
        }
        coordinate.longitude = lo;
        coordinate.latitude = la;
    }

    public String getProvince() {
        return province;
    }

    public void setProvince(String province) {
        this.province = province;
    }

    public String getCity() {
        return city;
    }

    public void setCity(String city) {
        this.city = city;
    }

    public String getCounty() {
        return county;
    }

    public void setCounty(String county) {
        this.county = county;
    }

    public String getPlacemark() {
        return placemark;
    }

    public void setPlacemark(String placemark) {
        this.placemark = placemark;
    }

    /**
     * The map-type accessors read and write the field named type; there is no getType or setType.
     */
    @LJQMapCoordinatesType
    public String getMapType() {
        return type;
    }

    public void setMapType(@LJQMapCoordinatesType String type) {
        this.type = type;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        // A null coordinate is written as a null Parcelable and comes back null when read.
        dest.writeParcelable(this.coordinate, flags);
        dest.writeString(this.province);
        dest.writeString(this.city);
        dest.writeString(this.county);
        dest.writeString(this.placemark);
        dest.writeString(this.type);
    }

    protected LJQLocationBean(Parcel in) {
        this.coordinate = in.readParcelable(LJQCoordinateBean.class.getClassLoader());
        this.province = in.readString();
        this.city = in.readString();
        this.county = in.readString();
        this.placemark = in.readString();
        this.type = in.readString();
    }

    public static final Creator<LJQLocationBean> CREATOR = new Creator<LJQLocationBean>() {
        @Override
        public LJQLocationBean createFromParcel(Parcel source) {
            return new LJQLocationBean(source);
        }

        @Override
        public LJQLocationBean[] newArray(int size) {
            return new LJQLocationBean[size];
        }
    };
}
