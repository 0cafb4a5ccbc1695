package com.ke.httpserver;

import android.content.Context;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;
import android.os.Build;
import android.provider.Settings;

import com.ke.httpserver.upload.LJQUploadUtils;
import com.ke.httpserver.utils.LJQAppInfoManager;

import java.util.Locale;

/**
 * Device and app facts for the collector's payloads. Failures give "" (false for permissions).
 */
public class LJQSysUtil {

    public static boolean checkPermissions(Context context, String permission) {
        try {
            return context != null && context.checkCallingOrSelfPermission(permission) == PackageManager.PERMISSION_GRANTED;
        } catch (Throwable t) {
            return false;
        }
    }

    public static String getPackageName(Context context) {
        return context == null ? "" : context.getPackageName();
    }

    public static String getBrand() {
        return Build.BRAND;
    }

    public static String getModel() {
        return Build.MODEL;
    }

    public static String getOSVersion() {
        return Build.VERSION.RELEASE;
    }

    public static String getRomID(Context context) {
        return Build.DISPLAY;
    }

    public static String getSysCountry() {
        return Locale.getDefault().getCountry();
    }

    public static String getCpuArchitecture() {
        return Build.SUPPORTED_ABIS != null && Build.SUPPORTED_ABIS.length > 0 ? Build.SUPPORTED_ABIS[0] : "";
    }

    public static String getAndroidId(Context context) {
        try {
            return Settings.Secure.getString(context.getContentResolver(), Settings.Secure.ANDROID_ID);
        } catch (Throwable t) {
            return "";
        }
    }

    public static String getAppName(Context context) {
        try {
            ApplicationInfo info = context.getApplicationInfo();
            return String.valueOf(info.loadLabel(context.getPackageManager()));
        } catch (Throwable t) {
            return "";
        }
    }

    /**
     * The app's version name, as LJQAppInfoManager reads it for the error reports.
     */
    public static String getReleaseVersion() {
        return LJQAppInfoManager.getInstance(LJQUploadUtils.getAppContext()).getPkgVerName();
    }

    public static String getBuildVersion() {
        return LJQAppInfoManager.getInstance(LJQUploadUtils.getAppContext()).getPkgVerCode();
    }
}
