/*
 * Holds one event as Gson serializes it for upload. Most fields map to short wire names through
 * @SerializedName, while event, uicode, ssid, ucid, longitude and latitude keep their Java names.
 * Every value is a string except action and ref, which hold parsed JSON objects and are written as
 * nested objects instead of quoted text. DigDataAssembleFactory fills an instance from a map,
 * DigSender may fill empty fields before queueing, and DigPostSerializer sets uicode just before
 * writing.
 */
package com.cydetec.common.dig;

import com.google.gson.JsonObject;
import com.google.gson.annotations.SerializedName;

/**
 * 打点单个私有数据
 */

public class DigPostItemData {
    /**
     * Written under pid. With the serializer's serializeNulls setting, a null value is still
     * written as pid: null.
     */
    @SerializedName("pid")
    private String productId;
    @SerializedName("ee")
    private String net;

            /**
             * Public with no setter: DigDataAssembleFactory and DigPostItemExtended assign it
             * directly, and it is serialized as event.
             */
            public String event;
    @SerializedName("wifi")
    private String wifi;
    /**
     * The fields from page_title to event_duration use snake_case wire names that match their
     * input map keys, for example page_title in and page_title out.
     */
    @SerializedName("page_title")
    private String pageTitle;
    @SerializedName("distinct_id")
    private String distinctId;
    @SerializedName("is_first_day")
    private String isFirstDay;
    @SerializedName("is_first_time")
    private String isFirstTime;
    @SerializedName("resume_from_background")
    private String resumeFromBackground;
    @SerializedName("event_duration")
    private String eventDuration;
    @SerializedName("net_provider")
    private String netProvider;
    /**
     * uiCode is sent under key, while the public uicode field below carries the same value under
     * uicode once serializeBatch copies it. Before that copy uicode is null, and fromItem does not
     * copy it.
     */
    @SerializedName("key")
    private String uiCode;
    public String uicode;

    @SerializedName("class_name")
    private String className;
    @SerializedName("f")
    private String refer;
    @SerializedName("referer_class_name")
    private String refererClassName;
    /**
     * Read from the eventId map key and written as evt.
     */
    @SerializedName("evt")
    private String eventId;

    /**
     * ssid and ucid have no annotation and are written under their Java names, as are longitude
     * and latitude further down.
     */
    private String ssid;
    private String ucid;
    /**
     * ref and action are set only when createPostItem parsed the input text successfully.
     * Otherwise they are null and serialized as null.
     */
    @SerializedName("eM")
    private JsonObject ref;
    /**
     * cid and v carry the values read from the cityId and appVersion map keys.
     */
    @SerializedName("cid")
    private String cityId;
    @SerializedName("v")
    private String appVersion;
    @SerializedName("eN")
    private JsonObject action;
    /**
     * time is kept as the caller's string and written under ts, with no format check or
     * conversion.
     */
    @SerializedName("ts")
    private String time;
    private String longitude;
    private String latitude;
    @SerializedName("sdk_ver")
    private String sdkVersion;// sdk版本

    /**
     * device_model, action_type, build_type and stt are copied as given, and nothing in this class
     * fills them from the device.
     */
    @SerializedName("device_model")
    private String deviceModel;
    @SerializedName("action_type")
    private String actionType;
    @SerializedName("build_type")
    private String buildType;
    /**
     * This item-level OS version comes from the osVersion map key and is separate from the
     * header's os_version.
     */
    @SerializedName("client_os_version")
    private String osVersion;
    @SerializedName("stt")
    private String stt;



    public String getEventDuration() {
        return eventDuration;
    }

    public void setEventDuration(String eventDuration) {
        this.eventDuration = eventDuration;
    }

    public String getResumeFromBackground() {
        return resumeFromBackground;
    }

    public void setResumeFromBackground(String resumeFromBackground) {
        this.resumeFromBackground = resumeFromBackground;
    }

    public String getIsFirstTime() {
        return isFirstTime;
    }

    public void setIsFirstTime(String isFirstTime) {
        this.isFirstTime = isFirstTime;
    }

    public String getIsFirstDay() {
        return isFirstDay;
    }

    public void setIsFirstDay(String isFirstDay) {
        this.isFirstDay = isFirstDay;
    }

    public String getDistinctId() {
        return distinctId;
    }

    public void setDistinctId(String distinctId) {
        this.distinctId = distinctId;
    }

    public String getPageTitle() {
        return pageTitle;
    }

    public void setPageTitle(String pageTitle) {
        this.pageTitle = pageTitle;
    }

    public String getWifi() {
        return wifi;
    }

    public void setWifi(String wifi) {
        this.wifi = wifi;
    }

    public String getProductId() {
        return productId;
    }

    public String getNet() {
        return net;
    }

    public void setNet(String net) {
        this.net = net;
    }

    public String getNetProvider() {
        return netProvider;
    }

    public void setNetProvider(String netProvider) {
        this.netProvider = netProvider;
    }


    public void setProductId(String productId) {
        this.productId = productId;
    }

    public String getEventId() {
        return eventId;
    }

    public void setEventId(String eventId) {
        this.eventId = eventId;
    }

    public String getSsid() {
        return ssid;
    }

    public void setSsid(String ssid) {
        this.ssid = ssid;
    }

    public String getUiCode() {
        return uiCode;
    }

    public void setUiCode(String uiCode) {
        this.uiCode = uiCode;
    }

    public String getUcid() {
        return ucid;
    }

    public String getBuildType() {
        return buildType;
    }

    public void setBuildType(String buildType) {
        this.buildType = buildType;
    }

    public void setUcid(String ucid) {
        this.ucid = ucid;
    }

    public String getAppVersion() {
        return appVersion;
    }

    public void setAppVersion(String appVersion) {
        this.appVersion = appVersion;
    }

    public String getRefer() {
        return refer;
    }

    public void setRefer(String refer) {
        this.refer = refer;
    }

    /**
     * Returns the held object, not a copy, so changes made through it alter this item.
     */
    public JsonObject getRef() {
        return ref;
    }

    public void setRef(JsonObject ref) {
        this.ref = ref;
    }

    public String getCityId() {
        return cityId;
    }

    public void setCityId(String cityId) {
        this.cityId = cityId;
    }

    public JsonObject getAction() {
        return action;
    }

    public void setAction(JsonObject action) {
        this.action = action;
    }

    public String getTime() {
        return time;
    }

    public void setTime(String time) {
        this.time = time;
    }

    public String getLongitude() {
        return longitude;
    }

    public void setLongitude(String longitude) {
        this.longitude = longitude;
    }

    public String getLatitude() {
        return latitude;
    }

    public void setLatitude(String latitude) {
        this.latitude = latitude;
    }

    public String getSdkVersion() {
        return sdkVersion;
    }

    public void setSdkVersion(String sdkVersion) {
        this.sdkVersion = sdkVersion;
    }

    public String getClassName() {
        return className;
    }

    public void setClassName(String className) {
        this.className = className;
    }

    public String getRefererClassName() {
        return refererClassName;
    }

    public void setRefererClassName(String refererClassName) {
        this.refererClassName = refererClassName;
    }

    public String getDeviceModel() {
        return deviceModel;
    }

    public void setDeviceModel(String deviceModel) {
        this.deviceModel = deviceModel;
    }

    public String getActionType() {
        return actionType;
    }

    public void setActionType(String actionType) {
        this.actionType = actionType;
    }

    public String getOsVersion() {
        return osVersion;
    }

    public void setOsVersion(String osVersion) {
        this.osVersion = osVersion;
    }

    public String getStt() {
        return stt;
    }

    public void setStt(String stt) {
        this.stt = stt;
    }



                /**
                 * Prints only the listed fields. wifi, pageTitle, distinctId, the first-day and
                 * first-time flags, resumeFromBackground, eventDuration, uicode, ref and stt do
                 * not appear.
                 */
                @Override
        public String toString() {
            return "DigPostItemData{" +
                    "eventId='" + eventId + '\'' +
                    ", ssid='" + ssid + '\'' +
                    ", uiCode='" + uiCode + '\'' +
                    ", ucid='" + ucid + '\'' +
                    ", appVersion='" + appVersion + '\'' +
                    ", refer='" + refer + '\'' +
                    ", cityId='" + cityId + '\'' +
                    ", time='" + time + '\'' +
                    ", action=" + action +
                    ", productId='" + productId + '\'' +
                    ", net='" + net + '\'' +
                    ", netProvider='" + netProvider + '\'' +
                    ", deviceModel='" + deviceModel + '\'' +
                    ", actionType='" + actionType + '\'' +
                    ", buildType='" + buildType + '\'' +
                    ", longitude='" + longitude + '\'' +
                    ", latitude='" + latitude + '\'' +
                    ", sdkVersion='" + sdkVersion + '\'' +
                    ", className='" + className + '\'' +
                    ", refererClassName='" + refererClassName + '\'' +
                    ", osVersion='" + osVersion + '\'' +
                    ", event='" + event + '\'' +
                    '}';
        }
                }
