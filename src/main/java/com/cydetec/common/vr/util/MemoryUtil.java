/*
 * Reads device and process memory figures through ActivityManager. Total and available system
 * memory come from ActivityManager.MemoryInfo, and a per-category breakdown for this process comes
 * from Debug.MemoryInfo.getMemoryStat, converted from kilobytes to megabytes. Each method fetches
 * fresh figures on every call and keeps no state. A null context gives an empty string, -1 or null
 * instead of a result.
 */
package com.cydetec.common.vr.util;

import android.app.ActivityManager;
import android.content.Context;
import android.os.Build;
import android.os.Debug;
import android.support.annotation.RequiresApi;
import android.text.format.Formatter;

import java.util.HashMap;
import java.util.Map;

public class MemoryUtil {

    /**
     * 获取系统总内存 byte
     */
    public static String getTotalMemory(Context context) {

        String result = "";
        if (context == null) {
            return result;
        }
        ActivityManager am = (ActivityManager) context.getSystemService(Context.ACTIVITY_SERVICE);
        android.app.ActivityManager.MemoryInfo mi = new android.app.ActivityManager.MemoryInfo();
        am.getMemoryInfo(mi);
        // The raw byte count is returned as decimal text, e.g. "3917312000"; an empty string means
        // no context was given.
        result = "" + mi.totalMem;
        return result;
    }

    /**
     * 获取系统总内存 GB
     *
     * @param context 可传入应用程序上下文。
     * @return 系统总内存
     */
    public static float getTotalMemoryGb(Context context) {

        if (context == null) {
            return -1f;
        }
        ActivityManager am = (ActivityManager) context.getSystemService(Context.ACTIVITY_SERVICE);
        android.app.ActivityManager.MemoryInfo mi = new android.app.ActivityManager.MemoryInfo();
        am.getMemoryInfo(mi);
        float memory = mi.totalMem;
        // Values above 1024 are treated as bytes and divided by 1024 three times, so 4294967296
        // gives 4.0; smaller values come back unchanged.
        return (memory > 1024) ? (memory / 1024 / 1024 / 1024) : memory;
    }


    /**
     * 获取当前可用内存，格式化为可读的字符串。
     */
    public static String getAvailableMemory(Context context) {
        String result = "";
        if (context == null) {
            return result;
        }
        ActivityManager am = (ActivityManager) context.getSystemService(Context.ACTIVITY_SERVICE);
        android.app.ActivityManager.MemoryInfo mi = new android.app.ActivityManager.MemoryInfo();
        am.getMemoryInfo(mi);
        // formatFileSize picks the unit and the locale formatting, so the text suits display but
        // not parsing.
        result = Formatter.formatFileSize(context, mi.availMem);
        return result;
    }

    /**
     * getMemoryStat needs API 23, hence the annotation. On any failure, including a null context,
     * the map stays null.
     */
    @RequiresApi(api = Build.VERSION_CODES.M)
    public static Map<String, Double> getMemoryBreakdown(Context context) {
        Map<String, Double> map = null;
        try {
            ActivityManager am = (ActivityManager) context.getSystemService(Context.ACTIVITY_SERVICE);
            Debug.MemoryInfo[] memoryInfoArray = am.getProcessMemoryInfo(new int[]{android.os.Process.myPid()});
            // Only the first entry is read, because the array holds one entry per pid requested
            // and only this process's pid is passed.
            if (memoryInfoArray.length > 0) {
                // 获取app内存具体分配情况, 以Kb为单位
                String totalPrivateClean = memoryInfoArray[0].getMemoryStat("summary.java-heap");
                String totalPss = memoryInfoArray[0].getMemoryStat("summary.native-heap");
                String totalPrivateDirty = memoryInfoArray[0].getMemoryStat("summary.graphics");
                String stackPrivateDirty = memoryInfoArray[0].getMemoryStat("summary.stack");
                String codePrivateDirty = memoryInfoArray[0].getMemoryStat("summary.code");
                String otherPrivateDirty = memoryInfoArray[0].getMemoryStat("summary.system");
                // Each stat is a kilobyte count as text, and dividing by 1024 gives megabytes,
                // e.g. "524288" becomes 512.0. A missing stat counts as 0.
                Double java = parseIntOrDefault(totalPrivateClean, 0) / 1024D;
                Double ndk = parseIntOrDefault(totalPss, 0) / 1024D;
                Double graphics = parseIntOrDefault(totalPrivateDirty, 0) / 1024D;
                Double stack = parseIntOrDefault(stackPrivateDirty, 0) / 1024D;
                Double code = parseIntOrDefault(codePrivateDirty, 0) / 1024D;
                Double other = parseIntOrDefault(otherPrivateDirty, 0) / 1024D;
                // total is the sum of the six categories, not a separate system figure.
                Double total = java + ndk + graphics + stack + code + other;
                map = new HashMap<>();
                map.put("total", total);
                map.put("java", java);
                map.put("native", ndk);
                map.put("graphics", graphics);
                map.put("stack", stack);
                map.put("code", code);
                map.put("other", other);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        return map;
    }


    /**
     * Tries plain integer parsing first, then parses a decimal and truncates it. So "12" gives 12,
     * while " 12 " and "12.9" also give 12, and a value past int range is clamped to 2147483647.
     * Null, blank or unparseable text gives defVal.
     */
    private static final int parseIntOrDefault(Object val, int defVal) {
        if (val != null && !"".equals(val.toString().trim())) {
            try {
                return Integer.valueOf(val.toString());
            } catch (Exception e) {
            }

            try {
                return Integer.valueOf(String.valueOf(val));
            } catch (Exception e) {
            }

            try {
                return Double.valueOf(val.toString()).intValue();
            } catch (Exception e) {
            }
        }

        return defVal;
    }
}
