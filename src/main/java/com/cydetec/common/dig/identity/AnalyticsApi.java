/*
 * Keeps the app's analytics identity values in one lazily built singleton whose stores all share
 * one SharedPreferences file loaded in the background. Construction starts that load and builds
 * four stores over the same Future. It then records today's date as the first day if none is
 * stored, and caches the Android id in the static deviceId. Getters and setters go through the
 * stores, which block on the Future the first time they need the file; the distinct and login
 * stores are also locked on the store object itself.
 */
package com.cydetec.common.dig.identity;

import android.content.Context;
import android.content.SharedPreferences;
import android.text.TextUtils;

import com.cydetec.common.dig.DigUtils;
import com.cydetec.common.utils.AppContext;

import java.text.SimpleDateFormat;
import java.util.Locale;
import java.util.concurrent.Future;

/**
 * 神策数据采集本地api
 */
public class AnalyticsApi {
    public static long lastSendTime;
    public static String deviceId;

    private static final String TAG = "JY.MySensorsDataAPI";
    /**
     * SimpleDateFormat is not thread-safe, so isFirstDayToday formats under a lock on this shared
     * instance.
     */
    private static final SimpleDateFormat dayFormat = new SimpleDateFormat("yyyy-MM-dd", Locale.getDefault());
    /**
     * Static and never persisted, so it reads false again in each new process until
     * setStartedInProcess(true) is called.
     */
    private static boolean startedInProcess = false;
    // 获取系统文件类
    private static final PrefsFutureLoader prefsLoader = new PrefsFutureLoader();
    // 本地存储的store
    private DistinctIdStore distinctIdStore;
    private LoginIdStore loginIdStore;
    private FirstStartStore firstStartStore;
    private FirstDayStore firstDayStore;


    public static AnalyticsApi getInstance() {
        return InstanceHolder.INSTANCE;
    }


    /**
     * 构造函数私有化
     */
    private AnalyticsApi() {
    }

    private AnalyticsApi(Context context) {

        final com.cydetec.common.dig.identity.PrefsFutureLoader.OnPrefsLoaded listener = new com.cydetec.common.dig.identity.PrefsFutureLoader.OnPrefsLoaded() {
            @Override
            public void onLoaded(SharedPreferences prefs) {
            }
        };
        final String prefsName = "com.cydetec.analytics.android.sdk.MySensorsDataAPI";
        final Future<SharedPreferences> prefs =
                prefsLoader.loadPrefs(
                        context,
                        prefsName,
                        listener);

        distinctIdStore = new DistinctIdStore(prefs);
        loginIdStore = new LoginIdStore(prefs);
        firstStartStore = new FirstStartStore(prefs);
        firstDayStore = new FirstDayStore(prefs);

        // FirstDayStore creates null when its key is absent, so this runs only when no first day
        // is stored, saving today as a yyyy-MM-dd string.
        if (firstDayStore.get() == null) {
            firstDayStore.persist(dayFormat.format(System.currentTimeMillis()));
        }
        deviceId = DigUtils.getAndroidId(context);
    }

    public void setDistinctId(String distinctId) {
        try {
            // 可能读写同时会有问题，所以在set和get方法中需要加同步代码。
            synchronized (distinctIdStore) {
                distinctIdStore.persist(distinctId);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }


    /**
     * 获得唯一稳定的id
     */
    public String getStableId() {

        // A non-empty Android id wins; otherwise the distinct id is returned, which
        // DistinctIdStore creates as a random UUID and saves on first read, so it stays the same
        // across launches.
        if (!TextUtils.isEmpty(deviceId)) {
            return deviceId;
        }

        String distinctId;
        synchronized (distinctIdStore) {
            distinctId = distinctIdStore.get();
        }
        return distinctId;
    }


    public String getDistinctId() {
        synchronized (distinctIdStore) {
            return distinctIdStore.get();
        }
    }

    public String getLoginId() {
        synchronized (loginIdStore) {
            return loginIdStore.get();
        }
    }

    public void setLoginId(String loginIdStr) {
        try {
            synchronized (loginIdStore) {
                // Writes only when the id changed; a null argument throws inside equals and is
                // caught below, leaving the stored id as it was.
                if (!loginIdStr.equals(loginIdStore.get())) {
                    loginIdStore.persist(loginIdStr);
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    public void logout() {
        synchronized (loginIdStore) {
            // Persisting null empties the cache, and SharedPreferences treats a null string as
            // removal of the key, so getLoginId then returns null.
            loginIdStore.persist(null);
        }
    }

    public boolean isFirstDayToday() {
        String today;
        synchronized (dayFormat) {
            today = dayFormat.format(System.currentTimeMillis());
        }
        return firstDayStore.get().equals(today);

    }

    public boolean isFirstStart() {
        // 只会返回两个结果，true 或者 false
        return firstStartStore.get();
    }

    public void setFirstStart(boolean flag) {
        firstStartStore.persist(flag);
    }

    public void setStartedInProcess(boolean flag) {
        startedInProcess = flag;
    }


    public boolean hasStartedInProcess() {
        return startedInProcess;
    }

    private static class InstanceHolder {
        /**
         * Holder idiom: the instance, and with it the preference load, is built on the first
         * getInstance call, using the context AppContext returns.
         */
        static final AnalyticsApi INSTANCE = new AnalyticsApi(AppContext.getContext());
    }

}
