package com.ke.httpserver.upload;

import android.content.Context;
import android.content.pm.ApplicationInfo;
import android.support.annotation.NonNull;
import android.text.TextUtils;

import com.ke.httpserver.LJQTools;

/**
 * Both values live in static fields. Once a value is set, it is never replaced.
 */
public class LJQPackageUtil {
    private static String mPackageName;
    private static String mBuildConfigClassPath;

    /**
     * Get full package name
     * @return the package name, or "" if it has not been set
     */
    public static String getAppPackageName() {
        // Returns "" rather than null until setPackageName has stored a value.
        if (TextUtils.isEmpty(mPackageName)) {
            LJQTools.i("Please invoke LJQPackageUtil.setPackageName(packageName) first.");
            return "";
        }
        return mPackageName;
    }

    /**
     * Get the full path of BuildConfig class
     * @return the BuildConfig class path, or "" if it has not been set
     */
    public static String getBuildConfigClassPath() {
        if (TextUtils.isEmpty(mBuildConfigClassPath)) {
            LJQTools.i("Please invoke LJQPackageUtil.setPackageName(packageName, mBuildConfigClassPath) first.");
            return "";
        }
        return mBuildConfigClassPath;
    }

    /**
     * Use to set the full package name.
     * @param context the context  of your app
     */
    public static void setPackageName(@NonNull Context context) {
        // Passes a null path, so only the package name can be set by this overload.
        setPackageName(context, null);
    }

    /**
     * Use to set the full package name.
     * @param context the context  of your app
     * @param buildConfigPath the full path of BuildConfig class of your app
     */
    public static void setPackageName(@NonNull Context context, @NonNull String buildConfigPath) {

        // Only a non-empty path is taken, and only once.
        if (!TextUtils.isEmpty(buildConfigPath) && TextUtils.isEmpty(LJQPackageUtil.mBuildConfigClassPath)) {
            LJQPackageUtil.mBuildConfigClassPath = buildConfigPath;
        }

        // The path check above runs first, so a later call can still fill an empty path even when
        // the package name is already set.
        if (!TextUtils.isEmpty(mPackageName)) {
            return;
        }

        if (context == null) {
            LJQTools.i("Application.context is null.");
            return;
        }

        if (context.getApplicationInfo() != null) {
            ApplicationInfo applicationInfo = context.getApplicationInfo();

            // An empty package name is not stored, so a later call can try again.
            if (!TextUtils.isEmpty(applicationInfo.packageName)) {
                mPackageName = applicationInfo.packageName;
            }
        } else {
            LJQTools.i("Context.package name is null.");
        }
    }
}
