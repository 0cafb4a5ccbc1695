/*
 * Holds one analytics event as plain public fields. It is built either by the code that records
 * the event or by EventDbHelper when rows are read back from the events table. The constructor
 * copies each argument into the matching field and replaces a null eventData with an empty
 * JsonObject, so eventData is never null. id is not a constructor argument and is set only after a
 * row is read from the database.
 */
package com.cydetec.sdk.analytics.internal.storage.bean;

import android.support.annotation.NonNull;
import android.support.annotation.Nullable;

import com.google.gson.JsonObject;

public class AnalyticsEventBean {

    /**
     * Row id from the "_id" column, filled in by EventDbHelper's cursor reader after construction.
     * It stays 0 for an event built in memory, and it matches the ids that EventDao.deleteByIds
     * deletes by.
     */
    public long id;


    public String networkProvider;

    public String ucid;

    public String productId;

    public String ssid;

    public String appVersion;

    public String sdkVersion;

    public String cityId;

    public String mNetworkType;

    public String wifi;

    public String pageTitle;

    /**
     * Stored in the "ts" column. EventDao selects and deletes rows by comparing this value against
     * the timestamps it is given.
     */
    public long mTimestamp;

    public double longitude;

    public double latitude;

    public String uiCode;

    public String pageClassName;

    public String refererUiCode;

    public String refererClassName;

    public String eventId;

    public String eventName;


    public String isFirstDay;


    public String isFirstTime;


    public String resumeFromBackground;

    public String eventDuration;


    public String distinctId;

    /**
     * Final and never null, because the constructor substitutes an empty JsonObject, so callers
     * can add properties without a null check. It is stored as JSON text in "evt_data".
     */
    @NonNull
    public final JsonObject eventData;

    public AnalyticsEventBean(String appVersion,
                              String sdkVersion,
                              String ucid,
                              String productId,
                              String ssid,
                              String cityId,
                              String networkType,
                              String wifi,
                              String networkProvider,
                              long timestamp,
                              double longitude,
                              double latitude,
                              String uiCode,
                              String pageClassName,
                              String refererUiCode,
                              String refererClassName,
                              String eventId,
                              String eventName,
                              String pageTitle,
                              String isFirstDay,
                              String isFirstTime,
                              String resumeFromBackground,
                              String eventDuration,
                              String distinctId,
                              @Nullable JsonObject eventData
    ) {
        this.networkProvider = networkProvider;
        this.ucid = ucid;
        this.productId = productId;
        this.ssid = ssid;
        this.appVersion = appVersion;
        this.sdkVersion = sdkVersion;
        this.cityId = cityId;
        this.mNetworkType = networkType;
        this.wifi = wifi;
        this.pageTitle = pageTitle;

        this.isFirstDay = isFirstDay;
        this.isFirstTime = isFirstTime;
        this.resumeFromBackground = resumeFromBackground;
        this.eventDuration = eventDuration;
        this.distinctId = distinctId;

        this.mTimestamp = timestamp;
        this.longitude = longitude;
        this.latitude = latitude;

        this.uiCode = uiCode;
        this.pageClassName = pageClassName;
        this.refererUiCode = refererUiCode;
        this.refererClassName = refererClassName;

        this.eventId = eventId;
        this.eventName = eventName;
        this.eventData = eventData == null ? new JsonObject() : eventData;
    }

    /**
     * Builds a debug string whose labels use prefixed names that differ from the field names. It
     * leaves out id, isFirstDay, isFirstTime, resumeFromBackground, eventDuration and distinctId.
     */
    @Override
    public String toString() {
        return "AnalyticsEventBean{" +
                "mUcid='" + ucid + '\'' +
                ", mProductId='" + productId + '\'' +
                ", mSsid='" + ssid + '\'' +
                ", mAppVersion='" + appVersion + '\'' +
                ", mSdkVersion='" + sdkVersion + '\'' +
                ", mCityId='" + cityId + '\'' +
                ", mNetworkType='" + mNetworkType + '\'' +
                ", mIsWifi='" + wifi + '\'' +
                ", mPageTitle='" + pageTitle + '\'' +
                ", mNetworkProvider='" + networkProvider + '\'' +
                ", mTimestamp=" + mTimestamp +
                ", mLongitude=" + longitude +
                ", mLatitude=" + latitude +
                ", mUiCode='" + uiCode + '\'' +
                ", mPageClassName='" + pageClassName + '\'' +
                ", mRefererUiCode='" + refererUiCode + '\'' +
                ", mRefererClassName='" + refererClassName + '\'' +
                ", mEventId='" + eventId + '\'' +
                ", mEventName='" + eventName + '\'' +
                ", mEventData=" + eventData +
                '}';
    }
}
