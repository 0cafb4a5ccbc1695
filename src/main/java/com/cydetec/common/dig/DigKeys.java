/*
 * Holds the string keys used to look values up in the input maps read by DigDataAssembleFactory
 * and DigParams.applyOverrides. The annotation type only holds constants, and every member is an
 * implicitly public static final String. Callers must put a key's value, not its Java name, into
 * their map: deviceUid is looked up as device_uid and osVersionName as os_version.
 */
package com.cydetec.common.dig;

import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;

/**
 * 打点关键字
 */

@Retention(RetentionPolicy.RUNTIME)
public @interface DigKeys {
    String appVersion = "appVersion";//app版本号
    String channel = "channel";//渠道号
    String className = "className";//页面名称
    String deviceUid = "device_uid";//系统全局设备id，lj_imei不为空时lj_imei优先，lj_device_id_android其次
    String ljImei = "lj_imei";//imei
    String ljAndroidId = "lj_android_id";//android原生设备id
    String ljDeviceIdAndroid = "lj_device_id_android";//设备id
    String oaid = "oaid";
    String lib = "lib";//系统android
    String manufacturer = "manufacturer";//手机厂商信息
    String os = "os";//Android
    /**
     * Read by applyOverrides to set DigParams.osVersion. The separate osVersion key below is read
     * only for the item's client OS version.
     */
    String osVersionName = "os_version";//系统版本
    String screenHeight = "screen_height";//屏幕高度
    String screenWidth = "screen_width";//屏幕宽度

    String deviceModel = "deviceModel";//手机型号

    String duid = "duid";
    String token = "token";
    String projectId = "projectId";


    //post item
    String eventId = "eventId";//打点id
    String net = "net";

    String wifi = "wifi";
    String netProvider = "netProvider";
    String uiCode = "uiCode";

    String refer = "refer";
    String referClassName = "referClassName";//上一页页面名称
    String ref = "ref";
    String cityId = "cityId";//打点回传的城市
    String action = "action";
    String time = "time";
    String sdkVersion = "sdkVersion";
    String actionType = "actionType";

    String buildType = "buildType";
    String stt = "stt";
    String pageTitle = "page_title";//页面标题
    String distinctId = "distinct_id";//distinct_id
    String isFirstDay = "is_first_day";//是否为首日
    String event = "event";//打点事件名称
    String isFirstTime = "is_first_time";//是否是首日第一次打开app
    String resumeFromBackground = "resume_from_background";//是否是从后台切到前台
    String eventDuration = "event_duration";//事件时长
    String latitude = "latitude";
    String longitude = "longitude";
    String mac_id = "mac_id";
    String model = "model";//手机型号

    /**
     * Item-level key read by createPostItem, distinct from the os_version key used for the header.
     */
    String osVersion = "osVersion";//系统版本

    //公共
    String packageName = "packageName";
    String ssid = "ssid";
    String ucid = "ucid";
    String udid = "udid";//设备唯一号
    String userAgent = "userAgent";//user Agent
    String uuid = "uuid";
}
