/*
 * Wraps a batch of collected data for sending. The non-transient fields (framework name, platform,
 * sid and the JSON list) are what Gson writes, while the transient fields keep local data next to
 * it: the raw JSON string, the data type, the routing url and an array of ids.
 */
package com.ke.httpserver.bean;

import android.os.Parcel;
import android.os.Parcelable;
import android.support.annotation.NonNull;

import com.google.gson.JsonArray;
import com.ke.httpserver.LJQServerType;
import com.ke.httpserver.database.LJQInfoType;

import java.util.Arrays;

/**
 * Gson skips transient fields by default, so only cydetec_base_framework, platform, sid and list
 * go into the JSON; the transient fields stay local.
 */
public class LJQDigNetBean implements Parcelable {

    public String cydetec_base_framework;
    public String platform;
    public String sid;
    public JsonArray list;

    /**
     * 以下字段不需要序列化到 json 中
     */
    public transient String listJson;
    @NonNull
    @LJQInfoType
    public transient String type;
    /**
     * 用于分流的 url
     */
    @LJQServerType
    public transient String url;
    public transient long[] ids;

    /**
     * Constant for the platform field; neither constructor assigns it, so whoever builds the bean
     * must set it.
     */
    public static final String PLATFORM_VALUE = "android";

    /**
     * Writes only three strings, read back in the same order by the Parcel constructor; list and
     * every transient field are not written, so they come back null or empty after unparceling.
     */
    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(this.cydetec_base_framework);
        dest.writeString(this.platform);
        dest.writeString(this.sid);
    }

    public LJQDigNetBean() {
    }

    protected LJQDigNetBean(Parcel in) {
        this.cydetec_base_framework = in.readString();
        this.platform = in.readString();
        this.sid = in.readString();
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public String toString() {
        return "LJQDigNetBean{" +
                "cydetec_base_framework='" + cydetec_base_framework + '\'' +
                ", platform='" + platform + '\'' +
                ", sid='" + sid + '\'' +
                ", listJson=" + listJson +
                ", type='" + type + '\'' +
                ", url='" + url + '\'' +
                ", ids=" + Arrays.toString(ids) +
                '}';
    }

    public static final Creator<LJQDigNetBean> CREATOR = new Creator<LJQDigNetBean>() {
        @Override
        public LJQDigNetBean createFromParcel(Parcel in) {
            return new LJQDigNetBean(in);
        }

        @Override
        public LJQDigNetBean[] newArray(int size) {
            return new LJQDigNetBean[size];
        }
    };
}
