/*
 * Turns flat string maps into the two reporting objects. createDigParams builds the shared header,
 * starting from the device values the DigParams constructor collects. createPostItem builds one
 * event item. Both read keys through getMapValue, so a missing key sets the target field to null.
 * getMapValueOrDefault is the public variant that DigParams.applyOverrides uses to keep a
 * collected value when the map lacks a key. Every map passed in must be non-null, because the
 * lookups dereference it.
 */
package com.cydetec.common.dig;

import android.support.annotation.NonNull;
import android.text.TextUtils;

import com.google.gson.JsonObject;
import com.cydetec.common.utils.image.Logger;
import com.cydetec.common.utils.json.JsonUtils;

import java.util.Map;

class DigDataAssembleFactory {
    /**
     * Builds the header in two steps: the constructor fills device fields and channel, then the
     * seven map values below are set. So the map's channel, or null when the key is absent,
     * replaces the collected one. applyOverrides runs last, so device keys present in the map win
     * over collected values. Example: a map holding only token and lj_imei gives a header whose
     * token and ljImei come from the map and whose udid, uuid, ssid and channel are null.
     */
    protected static DigParams createDigParams(Map<String, String> data) {
        DigParams info = new DigParams();
        String userAgent = getMapValue(data, DigKeys.userAgent);
        String ssid = getMapValue(data, DigKeys.ssid);
        String uuid = getMapValue(data, DigKeys.uuid);
        String udid = getMapValue(data, DigKeys.udid);
        String token = getMapValue(data, DigKeys.token);
        String packageName = getMapValue(data, DigKeys.packageName);
        String channel = getMapValue(data, DigKeys.channel);
        info.setSsid(ssid);
        info.setUserAgent(userAgent);
        info.setUdid(udid);
        info.setUuid(uuid);
        info.setToken(token);
        info.setPackageName(packageName);
        info.setChannel(channel);
        info.applyOverrides(data);//更新自定义传入值
        return info;
    }

                /**
         * Assembles a {@link DigPostItemData} from a {@link Map} containing the item data.
         *
         * @param data the map containing the report item data
         * @return The corresponding {@link DigPostItemData}
         */

                protected static DigPostItemData createPostItem(Map<String, String> data) {
                    // Copies each known key into its setter, and absent keys leave the field null.
                    // action and ref are the only values parsed rather than copied.
                    DigPostItemData postItemData = new DigPostItemData();
                    String projectId = getMapValue(data, DigKeys.projectId);
                    String event = getMapValue(data, DigKeys.event);
                    String eventId = getMapValue(data, DigKeys.eventId);
                    String ssid = getMapValue(data, DigKeys.ssid);
                    String net = getMapValue(data, DigKeys.net);
                    String wifi = getMapValue(data, DigKeys.wifi);
                    String pageTitle = getMapValue(data, DigKeys.pageTitle);
                    String distinctId = getMapValue(data, DigKeys.distinctId);
                    String isFirstDay = getMapValue(data, DigKeys.isFirstDay);
                    String isFirstTime = getMapValue(data, DigKeys.isFirstTime);
                    String resumeFromBackground = getMapValue(data, DigKeys.resumeFromBackground);
                    String eventDuration = getMapValue(data, DigKeys.eventDuration);
                    String netProvider = getMapValue(data, DigKeys.netProvider);
                    String uiCode = getMapValue(data, DigKeys.uiCode);
                    String className = getMapValue(data, DigKeys.className);
                    String refer = getMapValue(data, DigKeys.refer);
                    String referClassName = getMapValue(data, DigKeys.referClassName);
                    String ucid = getMapValue(data, DigKeys.ucid);
                    String appVersion = getMapValue(data, DigKeys.appVersion);
                    String cityId = getMapValue(data, DigKeys.cityId);
                    String action = getMapValue(data, DigKeys.action);
                    String ref = getMapValue(data, DigKeys.ref);
                    String time = getMapValue(data, DigKeys.time);
                    String longitude = getMapValue(data, DigKeys.longitude);
                    String latitude = getMapValue(data, DigKeys.latitude);
                    String sdkVersion = getMapValue(data, DigKeys.sdkVersion);

                    String deviceModel = getMapValue(data, DigKeys.deviceModel);
                    String buildType = getMapValue(data, DigKeys.buildType);
                    String osVersion = getMapValue(data, DigKeys.osVersion);
                    String actionType = getMapValue(data, DigKeys.actionType);
                    String stt = getMapValue(data, DigKeys.stt);
                    postItemData.setSsid(ssid);

                    postItemData.setProductId(projectId);
                    // event is a public field with no setter, so it is assigned directly.
                    postItemData.event = event;

                    postItemData.setEventId(eventId);
                    postItemData.setSsid(ssid);
                    postItemData.setNet(net);
                    postItemData.setWifi(wifi);
                    postItemData.setPageTitle(pageTitle);
                    postItemData.setDistinctId(distinctId);
                    postItemData.setIsFirstDay(isFirstDay);
                    postItemData.setIsFirstTime(isFirstTime);
                    postItemData.setResumeFromBackground(resumeFromBackground);
                    postItemData.setEventDuration(eventDuration);

                    postItemData.setNetProvider(netProvider);
                    postItemData.setUiCode(uiCode);
                    postItemData.setClassName(className);
                    postItemData.setRefer(refer);
                    postItemData.setRefererClassName(referClassName);
                    postItemData.setUcid(ucid);
                    postItemData.setAppVersion(appVersion);
                    postItemData.setCityId(cityId);

                    postItemData.setTime(time);
                    postItemData.setLongitude(longitude);
                    postItemData.setLatitude(latitude);
                    postItemData.setSdkVersion(sdkVersion);

                    // The action text is parsed only when it is non-empty and not the word null in
                    // any letter case. On a parse failure the error is logged and action stays
                    // null, so one bad value never stops the item from being built.
                    if (!TextUtils.isEmpty(action) && !action.equalsIgnoreCase("null")) {
                        try {
                            postItemData.setAction(JsonUtils.fromJson(action, JsonObject.class));
                        } catch (Exception e) {
                            Logger.i("DigDataAssembleFactory", "assembleDigPostItem e:" + e + "; action:" + action);
                        }
                    }
                    // Same rule as action: for example ref = "NULL" or "" is skipped, and
                    // malformed JSON is logged and leaves ref null.
                    if (!TextUtils.isEmpty(ref) && !ref.equalsIgnoreCase("null")) {
                        try {
                            postItemData.setRef(JsonUtils.fromJson(ref, JsonObject.class));
                        } catch (Exception e) {
                            Logger.i("DigDataAssembleFactory", "assembleDigPostItem e:" + e + "; ref:" + ref);
                        }
                    }


                    postItemData.setActionType(actionType);
                    postItemData.setOsVersion(osVersion);

                    postItemData.setBuildType(buildType);
                    postItemData.setDeviceModel(deviceModel);
                    postItemData.setStt(stt);
                    return postItemData;
                }

    /**
     * get value by key or return null
     */
    private static String getMapValue(@NonNull Map<String, String> data, @NonNull String key) {
        // A key mapped to null and a missing key both return null here.
        if (data.containsKey(key)) {
            return data.get(key);
        } else {
            return null;
        }
    }

        // 获取值，如果该值不存在则返回默认值
        public static String getMapValueOrDefault(@NonNull Map<String, String> map, @NonNull String key, String defaultValue) {
            // Unlike getMapValue, a present key wins even when its value is null, so a map entry
            // with a null value clears the field instead of keeping defaultValue.
            if (map.containsKey(key)) {
                return map.get(key);
            } else {
                return defaultValue;
            }
        }
}
