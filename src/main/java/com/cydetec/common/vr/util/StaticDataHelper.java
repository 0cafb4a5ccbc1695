/*
 * Turns the host's static data JSON into a StaticData tree with Gson, which fills fields by their
 * JSON names; the getters then return the values without further checks. Keys absent from the JSON
 * leave their fields null, so callers must check every getter, including getUserInfo and
 * getExtraData.
 */
package com.cydetec.common.vr.util;

import android.text.TextUtils;

import com.google.gson.Gson;

/**
 * Parses the host's static data (the JSON string the host answers to get_static_data): app and
 * system facts, the signed-in user and the host's extra data.
 */
public class StaticDataHelper {

    private static final Gson GSON = new Gson();

    /**
     * Returns null for an empty or malformed string.
     */
    public static StaticData getStaticData(String src) {
        if (TextUtils.isEmpty(src)) {
            return null;
        }
        // Any parse failure, such as malformed JSON or a field of the wrong shape, is printed and
        // turned into null instead of reaching the caller.
        try {
            return GSON.fromJson(src, StaticData.class);
        } catch (Exception e) {
            e.printStackTrace();
            return null;
        }
    }

    /**
     * Field names must match the JSON keys, since Gson maps by name; a renamed field stays null.
     */
    public static class StaticData {
        private String scheme;
        private String appVersion;
        private String sysModel;
        private String sysVersion;
        private String network;
        private String deviceId;
        private String accessToken;
        private UserInfo userInfo;
        private ExtraData extraData;

        public String getScheme() {
            return scheme;
        }

        public String getAppVersion() {
            return appVersion;
        }

        public String getSysModel() {
            return sysModel;
        }

        public String getSysVersion() {
            return sysVersion;
        }

        public String getNetwork() {
            return network;
        }

        public String getDeviceId() {
            return deviceId;
        }

        public String getAccessToken() {
            return accessToken;
        }

        public UserInfo getUserInfo() {
            return userInfo;
        }

        public ExtraData getExtraData() {
            return extraData;
        }

        public static class UserInfo {
            /**
             * Public, unlike the other fields, but Gson fills it the same way.
             */
            public String userId;

            public String getUserId() {
                return userId;
            }
        }

        public static class ExtraData {
            private String bizId;

            public String getBizId() {
                return bizId;
            }
        }
    }
}
