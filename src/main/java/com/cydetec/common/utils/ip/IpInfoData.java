/*
 * Location details for one IP address: the address itself, country, area, region, city, county and
 * ISP names, plus an id for each of the six place and ISP fields. Each value is a public string,
 * and @SerializedName tells Gson to read the snake_case JSON keys into the camelCase id fields.
 * The class is Parcelable. writeToParcel writes the thirteen strings in a fixed order, and the
 * Parcel constructor reads them back in that same order, so adding or moving a field needs the
 * same change in both places.
 */
package com.cydetec.common.utils.ip;

import android.os.Parcel;
import android.os.Parcelable;

import com.google.gson.annotations.SerializedName;

public class IpInfoData implements Parcelable {
    public String ip;
    public String country;
    public String area;
    public String region;
    public String city;
    public String county;
    public String isp;
    /**
     * Gson maps the JSON key country_id here; the other id fields below follow the same pattern.
     */
    @SerializedName("country_id")
    public String countryId;
    @SerializedName("area_id")
    public String areaId;
    @SerializedName("region_id")
    public String regionId;
    @SerializedName("city_id")
    public String cityId;
    @SerializedName("county_id")
    public String countyId;
    @SerializedName("isp_id")
    public String ispId;

    @Override
    public String toString() {
        // Null fields appear as the text null inside the quotes. The id keys use their JSON names,
        // not the Java field names.
        return "LJIPInfoDataBean{" +
                "ip='" + ip + '\'' +
                ", country='" + country + '\'' +
                ", area='" + area + '\'' +
                ", region='" + region + '\'' +
                ", city='" + city + '\'' +
                ", county='" + county + '\'' +
                ", isp='" + isp + '\'' +
                ", country_id='" + countryId + '\'' +
                ", area_id='" + areaId + '\'' +
                ", region_id='" + regionId + '\'' +
                ", city_id='" + cityId + '\'' +
                ", county_id='" + countyId + '\'' +
                ", isp_id='" + ispId + '\'' +
                '}';
    }

    @Override
    public int describeContents() {
        // No file descriptors are written, so no content flags are reported.
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        // This write order is the parcel layout. It must match the reads in the Parcel constructor
        // one to one, and null strings are carried through as null.
        dest.writeString(this.ip);
        dest.writeString(this.country);
        dest.writeString(this.area);
        dest.writeString(this.region);
        dest.writeString(this.city);
        dest.writeString(this.county);
        dest.writeString(this.isp);
        dest.writeString(this.countryId);
        dest.writeString(this.areaId);
        dest.writeString(this.regionId);
        dest.writeString(this.cityId);
        dest.writeString(this.countyId);
        dest.writeString(this.ispId);
    }

    public IpInfoData() {
    }

    protected IpInfoData(Parcel in) {
        // Reads in exactly the write order. Because every value is a string, a mismatch would not
        // fail; it would silently put values into the wrong fields.
        this.ip = in.readString();
        this.country = in.readString();
        this.area = in.readString();
        this.region = in.readString();
        this.city = in.readString();
        this.county = in.readString();
        this.isp = in.readString();
        this.countryId = in.readString();
        this.areaId = in.readString();
        this.regionId = in.readString();
        this.cityId = in.readString();
        this.countyId = in.readString();
        this.ispId = in.readString();
    }

    /**
     * Android finds this static field by its name CREATOR to unparcel the class.
     */
    public static final Parcelable.Creator<IpInfoData> CREATOR = new Parcelable.Creator<IpInfoData>() {
        @Override
        public IpInfoData createFromParcel(Parcel source) {
            return new IpInfoData(source);
        }

        @Override
        public IpInfoData[] newArray(int size) {
            return new IpInfoData[size];
        }
    };
}
