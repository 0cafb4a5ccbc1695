package com.ke.httpserver.collector;

import android.text.TextUtils;

import java.util.HashMap;
import java.util.Map;

/**
 * User name and phone set by the host, sent as user_addition in error reports.
 */
public class LJQUserInfoCollector {
    private static volatile String sUserName;
    private static volatile String sPhone;

    public static void setUserName(String userName) {
        sUserName = userName;
    }

    public static void setPhone(String phone) {
        sPhone = phone;
    }

    public static Map<String, String> getUserAdditionMaps() {
        Map<String, String> map = new HashMap<>();
        if (!TextUtils.isEmpty(sUserName)) {
            map.put("userName", sUserName);
        }
        if (!TextUtils.isEmpty(sPhone)) {
            map.put("phone", sPhone);
        }
        return map;
    }
}
