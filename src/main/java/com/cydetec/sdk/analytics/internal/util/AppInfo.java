/*
 * Reads the app's package name and version name once, in a static initializer run on first use of
 * the class, and serves them as constants. The application context from AppContext must already be
 * available at that point.
 */
package com.cydetec.sdk.analytics.internal.util;

import android.content.Context;

import com.cydetec.common.utils.AppContext;
import com.cydetec.sdk.analytics.util.AnalyticsLog;

/**
 * APP基本信息
 */
public class AppInfo {
    private static final String TAG = "DeviceUtils";
    private static final String appVersion;
    private static final String PACKAGE_NAME;

    static {
        Context ctx = AppContext.getContext();
        PACKAGE_NAME = ctx.getPackageName();
        String version;
        try {
            version = ctx.getPackageManager().getPackageInfo(PACKAGE_NAME, 0).versionName;
        } catch (Throwable e) {
            AnalyticsLog.errorThrowable(TAG, "analytics: get package info failed", e);
            // A failed lookup is logged and stored as an empty version rather than null, so
            // callers get a non-null string.
            version = "";
        }
        appVersion = version;
    }

    public static String getAppVersion() {
        return appVersion;
    }

    public static String getPackageName() {
        return PACKAGE_NAME;
    }
}
