package com.ke.httpserver.collector;

import android.content.Context;

import com.ke.httpserver.utils.LJQAppInfoManager;
import com.ke.httpserver.utils.LJQAppInfoUtils;

import java.util.LinkedHashMap;
import java.util.Map;

/**
 * Memory and storage at the time of a report (bytes; -1 when unknown).
 */
public class LJQRuntimeInfoCollector {

    public static Map<String, Object> getRuntimeInfo(Context context) {
        Map<String, Object> info = new LinkedHashMap<>();
        LJQAppInfoManager appInfo = LJQAppInfoManager.getInstance(context);
        info.put("availableRAM", LJQAppInfoUtils.getAvailableRAM());
        info.put("totalRAM", appInfo.getTotalRAM());
        info.put("availableROM", LJQAppInfoUtils.getAvailableROM());
        info.put("totalROM", appInfo.getTotalROM());
        info.put("lowMemory", LJQAppInfoUtils.isInLowMemory(context));
        return info;
    }
}
