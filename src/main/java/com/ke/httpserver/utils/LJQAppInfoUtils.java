/*
 * Static helpers that read device and process facts from Android services and Linux proc files.
 * Storage comes from StatFs on the data directory, RAM from /proc/meminfo, the process name from
 * /proc/<pid>/cmdline, phone identifiers from TelephonyManager, and command output from a started
 * process. Each helper catches Throwable and turns failure into a sentinel instead of throwing: -1
 * for sizes, null or "" for objects and strings, false for checks, and a partial or placeholder
 * list for command output. Sizes are returned in bytes.
 */
package com.ke.httpserver.utils;

import android.Manifest;
import android.annotation.SuppressLint;
import android.app.ActivityManager;
import android.content.Context;
import android.content.pm.PackageInfo;
import android.os.Environment;
import android.os.StatFs;
import android.telephony.TelephonyManager;
import android.text.TextUtils;

import com.ke.httpserver.LJQSysUtil;
import com.ke.httpserver.LJQTools;

import java.io.BufferedReader;
import java.io.FileReader;
import java.io.InputStreamReader;
import java.util.ArrayList;

public class LJQAppInfoUtils {

    /**
     * True only when the external storage state is exactly MEDIA_MOUNTED; MEDIA_MOUNTED_READ_ONLY
     * and any exception give false.
     */
    private static boolean sdMounted() {
        try {
            return Environment.getExternalStorageState().equals(Environment.MEDIA_MOUNTED);
        } catch (Throwable e) {
        }
        return false;
    }

    /**
     * 获取手机内部存储总大小
     */
    public static long getTotalROM() {
        try {
            // Both counts are held in long locals before multiplying, so the product is computed
            // in 64 bits; for example, 1,000,000 blocks of 4096 bytes give 4,096,000,000 bytes,
            // which would overflow an int.
            StatFs statFs = new StatFs(Environment.getDataDirectory().getPath());
            long stroageTotal = statFs.getBlockCount();
            long storageBlockSize = statFs.getBlockSize();
            return storageBlockSize * stroageTotal;
        } catch (Throwable e) {
        }
        return -1;
    }

    /**
     * 获取手机总内存大小
     */
    public static long getTotalRAM() {
        BufferedReader localBufferedReader = null;
        FileReader localFileReader = null;
        try {
            localFileReader = new FileReader("/proc/meminfo");
            localBufferedReader = new BufferedReader(localFileReader, 2048);
            String str = localBufferedReader.readLine();
            
            if(str == null){
                localBufferedReader.close();
                localFileReader.close();
                return -1;
            }
            // Parses the first meminfo line, normally MemTotal. For "MemTotal:   3882408 kB" the
            // split on the colon and the following spaces keeps "3882408 kB", and lowercasing and
            // dropping "kb" leave "3882408". The shift by 10 multiplies by 1024, giving
            // 3,975,585,792 bytes. A line without a colon followed by whitespace throws on [1] and
            // ends in -1.
            long l = Long.parseLong(str.split(":\\s+", 2)[1].toLowerCase().replace("kb", "").trim()) << 10;
            localBufferedReader.close();
            localFileReader.close();
            return l;
        } catch (Throwable localIOException) {
            //ignore
        }
        // Reached only after an exception; the success paths close both readers and return
        // earlier.
        if (localBufferedReader != null) {
            try {
                localBufferedReader.close();
            } catch (Throwable localIOException2) {
                localIOException2.printStackTrace();
            }
        }
        if(localFileReader != null){
            try {
                localFileReader.close();
            } catch (Throwable localIOException2) {
                localIOException2.printStackTrace();
            }
        }
        return -1;
    }

    /**
     * 获取手机可用空间大小
     */
    public static long getAvailableROM() {
        try {
            StatFs statFs = new StatFs(Environment.getDataDirectory().getPath());
            // Counts only blocks that are free and available to applications, so the result is at
            // most the getTotalROM value.
            long stroageTotal = statFs.getAvailableBlocks();
            long storageBlockSize = statFs.getBlockSize();
            return storageBlockSize * stroageTotal;
        } catch (Throwable e) {
            LJQTools.w("get getAvailableROM available memory exception");
        }

        return -1;
    }

    /**
     * 获取Android可用内存大小
     */
    public static long getAvailableRAM() {
        long availRAM = 0;
        BufferedReader localBufferedReader = null;
        FileReader localFileReader = null;
        try {
            localFileReader = new FileReader("/proc/meminfo");
            localBufferedReader = new BufferedReader(localFileReader, 2048);

            // 跳过第一行（总内存）
            localBufferedReader.readLine();

            // The second line, normally MemFree, is always added first.
            String str = localBufferedReader.readLine();
            if(str == null){
                localBufferedReader.close();
                localFileReader.close();
                return -1;
            }
            availRAM += Long.parseLong(str.split(":\\s+", 2)[1].toLowerCase().replace("kb", "").trim()) << 10;

            str = localBufferedReader.readLine();
            if(str == null){
                localBufferedReader.close();
                localFileReader.close();
                return -1;
            }
            // From kernel 3.14 the third line is MemAvailable, which already includes free memory
            // and buffers; older kernels list MemFree, Buffers and Cached, which are summed.
            if (str.startsWith("MemAvailable")) {
                // In this case the sum built from the second line is discarded, and only the
                // MemAvailable value is returned, in bytes.
                localBufferedReader.close();
                localFileReader.close();
                return Long.parseLong(str.split(":\\s+", 2)[1].toLowerCase().replace("kb", "").trim()) << 10;
            }
            // Older layout: the third and fourth lines are added too, so MemFree 100000 kB +
            // Buffers 20000 kB + Cached 300000 kB = 420000 kB, returned as 430,080,000 bytes.
            availRAM += Long.parseLong(str.split(":\\s+", 2)[1].toLowerCase().replace("kb", "").trim()) << 10;

            str = localBufferedReader.readLine();
            if(str == null){
                localBufferedReader.close();
                localFileReader.close();
                return -1;
            }
            availRAM += Long.parseLong(str.split(":\\s+", 2)[1].toLowerCase().replace("kb", "").trim()) << 10;

            localBufferedReader.close();
            localFileReader.close();
            return availRAM;
        } catch (Throwable localIOException) {
            //ignore
        }

        if (localBufferedReader != null) {
            try {
                localBufferedReader.close();
            } catch (Throwable localIOException) {
                localIOException.printStackTrace();
            }
        }
        if (localFileReader != null) {
            try {
                localFileReader.close();
            } catch (Throwable localIOException) {
                localIOException.printStackTrace();
            }
        }

        // A failed read gives -1, not the part summed so far.
        return -1;
    }

    /**
     * Returns null for a null context. Returns "" when READ_PHONE_STATE is not granted, the
     * service is missing or the call throws. Otherwise returns the subscriber id lowercased, and a
     * null id from the service is passed through as null.
     */
    @SuppressLint("MissingPermission")
    public static String getIMSI(Context context) {
        if(context == null){
            return null;
        }
        String subscriberId = "";
        if(!LJQSysUtil.checkPermissions(context, Manifest.permission.READ_PHONE_STATE)) {
            return subscriberId;
        }
        try {
            TelephonyManager tm = (TelephonyManager) context.getSystemService(Context.TELEPHONY_SERVICE);
            if (tm == null) {
                return subscriberId;
            }
            subscriberId = tm.getSubscriberId();
        } catch (Throwable t) {
            // pass
        }
        try {
            if (!TextUtils.isEmpty(subscriberId)) {
                subscriberId = subscriberId.toLowerCase();
            }
        } catch (Throwable t) {
            // pass
        }
        return subscriberId;
    }


    /**
     * Same result rules as getIMSI, using the value from TelephonyManager.getDeviceId().
     */
    @SuppressLint("MissingPermission")
    public static String getIMEI(Context context) {
        if(context == null){
            return null;
        }
        String imei = "";
        if(!LJQSysUtil.checkPermissions(context, Manifest.permission.READ_PHONE_STATE)){
            return imei;
        }
        try {
            TelephonyManager tm = (TelephonyManager) context.getSystemService(Context.TELEPHONY_SERVICE);
            if (tm == null) return imei;
            imei = tm.getDeviceId();
        }  catch (Throwable t){
            //pass
        }
        try {
            if(!TextUtils.isEmpty(imei)){
                imei = imei.toLowerCase();
            }
        }catch (Throwable t){
            //pass
        }
        return imei;
    }

    /**
     * 根据进程 id 返回进程名
     */
    public static String getProcessName(int pid) {
        BufferedReader reader = null;
        try {
            // cmdline holds the arguments separated by NUL characters, and readLine does not split
            // on NUL. trim() strips every char up to U+0020, so trailing NULs are removed
            // ("app:worker\0" becomes "app:worker") while NULs between arguments stay.
            reader = new BufferedReader(new FileReader("/proc/" + pid + "/cmdline"));
            String processName = reader.readLine();
            if (!TextUtils.isEmpty(processName)) {
                processName = processName.trim();
            }
            return processName;
        } catch (Throwable throwable) {
        } finally {
            try {
                if (reader != null) {
                    reader.close();
                }
            } catch (Throwable exception) {
            }
        }
        // Reached when opening or reading fails; the finally block has already closed the reader.
        return null;
    }

    public static PackageInfo getPackageInfo(Context context) {
        try {
            // Flags 0 asks only for the basic package fields; any failure, including a null
            // context or a missing package, gives null.
            return context.getPackageManager().getPackageInfo(LJQSysUtil.getPackageName(context), 0);
        } catch (Throwable throwable) {
        }
        return null;
    }

    /**
     * 判断当前是不是低内存状态
     *
     * @param context
     * @return
     */
    public static boolean isInLowMemory(Context context) {
        if (context == null) {
            return false;
        }

        try {
            ActivityManager mActivityManager = (ActivityManager) context.getSystemService(Context.ACTIVITY_SERVICE);
            ActivityManager.MemoryInfo mi = new ActivityManager.MemoryInfo();
            mActivityManager.getMemoryInfo(mi);
            // Uses the system's own low-memory flag from ActivityManager.MemoryInfo; an exception
            // is logged and reported as not low.
            if (mi.lowMemory) {
                LJQTools.i("Memory is low.");
                return true;
            }
        } catch (Throwable t) {
            LJQTools.w("Memory is low. %s", t.toString());
        }
        return false;
    }

    /**
     * 指令执行
     *
     * @param context
     * @param params
     * @return
     */
    public static ArrayList<String> execCommand(Context context, String[] params) {
        ArrayList<String> infos = new ArrayList<String>();
        // Under memory pressure no process is started, and the caller gets a one-line placeholder
        // instead of output.
        if (isInLowMemory(context)) {
            infos.add("unknown(low memory)");
            return infos;
        }

        try {
            // stderr is merged into stdout, so a child that writes much to stderr cannot block
            // while stdout is read; the lines come in the order the child wrote them.
            Process process = new ProcessBuilder().command(params).redirectErrorStream(true).start();
            BufferedReader reader = new BufferedReader(new InputStreamReader(process.getInputStream()));
            while (true) {
                // Lines are collected until end of stream, without their line terminators; if
                // reading throws, the lines read so far are still returned.
                String line = reader.readLine();
                if (line == null) {
                    break;
                }
                infos.add(line);
            }

            reader.close();
        } catch (Throwable t) {
            LJQTools.w("runtime exec read inputStream exception %s", t.toString());
        }

        return infos;
    }

    /**
     * 获取基础context
     */
    public static Context getBaseContext(Context inContext) {
        if (inContext == null) {
            return null;
        }
        // Prefers the application context, whose lifetime is the process, and falls back to the
        // given context when that is null; null input gives null.
        Context appContext = inContext.getApplicationContext();
        if (appContext != null) {
            return appContext;
        }
        return inContext;
    }
}
