/*
 * Resolves the app's channel string from three sources in order: a marker entry under META-INF
 * inside the installed APK, then the FLAVOR constant of the app's BuildConfig class read by
 * reflection, then a default. Errors inside either lookup are printed and count as a miss, so the
 * next source is tried.
 */
package com.ke.httpserver;

import android.content.Context;
import android.text.TextUtils;

import com.ke.httpserver.upload.LJQPackageUtil;

import java.lang.reflect.Field;
import java.util.Enumeration;
import java.util.zip.ZipEntry;
import java.util.zip.ZipFile;

/**
 * @desc 获取渠道号
 */
public class LJQChannelUtil {

    private static final String CHANNEL_KEY = "lianjiachannel";

    public static String getChannel(Context context) {
        return getChannel(context, "example");
    }

    /**
     * The APK marker is checked first, so a marker entry overrides the build flavor. An empty
     * result from either source falls through to the next one.
     */
    public static String getChannel(Context context, String defaultChannel) {
        String channel = getChannelFromApk(context, CHANNEL_KEY);
        if (!TextUtils.isEmpty(channel)) {
            return channel;
        }
        String packageName = LJQPackageUtil.getBuildConfigClassPath();
        if (!TextUtils.isEmpty(packageName)) {
            Object flavor = getBuildConfigValue(packageName, "FLAVOR");
            // The instanceof check also rejects null, which is what the reflection helper returns
            // on any failure.
            if (flavor instanceof String && !TextUtils.isEmpty((String) flavor)) {
                return (String) flavor;
            }
        }
        return defaultChannel;
    }

    public static Object getBuildConfigValue(String appId, String name) {
        if (TextUtils.isEmpty(appId) || TextUtils.isEmpty(name)) {
            return null;
        }
        try {
            // appId must be the package that holds BuildConfig. field.get(null) only works for a
            // public static field, and any other case ends in one of the catches below.
            Class<?> aClass = Class.forName(appId + ".BuildConfig");
            Field field = aClass.getField(name);
            return field.get(null);
        } catch (ClassNotFoundException e) {
            e.printStackTrace();
        } catch (NoSuchFieldException e) {
            e.printStackTrace();
        } catch (IllegalAccessException e) {
            e.printStackTrace();
        } catch (Throwable e) {
            e.printStackTrace();
        }
        return null;
    }

    private static String getChannelFromApk(Context context, String channelKey) {
        String ret = "";
        String sourceDir = context.getApplicationInfo().sourceDir;
        // Any entry whose name merely starts with this prefix matches, and the first match in
        // archive order wins.
        String key = "META-INF/" + channelKey;
        String channel = "";
        ZipFile zipFile = null;
        try {
            zipFile = new ZipFile(sourceDir);
            Enumeration<?> entries = zipFile.entries();
            while (entries.hasMoreElements()) {
                ZipEntry entry = ((ZipEntry) entries.nextElement());
                String entryName = entry.getName();
                if (entryName.startsWith(key)) {
                    channel = entryName;
                    break;
                }
            }
        } catch (Throwable e) {
            e.printStackTrace();
        } finally {
            if (zipFile != null) {
                try {
                    zipFile.close();
                } catch (Throwable e) {
                    e.printStackTrace();
                }
            }
        }
        // Everything after the first underscore becomes the channel. For example,
        // "META-INF/<key>_foo_2" splits into three parts, so the result is "foo_2". With no match,
        // channel is "", which splits into one part and returns "". "META-INF/<key>_" also yields
        // one part, because split drops trailing empty strings.
        String[] split = channel.split("_");
        if (null != split && split.length >= 2) {
            ret = channel.substring(split[0].length() + 1);
        }
        return ret;
    }
}
