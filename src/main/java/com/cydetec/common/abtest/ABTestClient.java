/*
 * Static entry point that guards the internal flag API with an initialized flag. init must run
 * first: it stores the application context and config in ABTestApi, builds the HTTP service,
 * starts a non-forced fetch and only then marks the client ready. Before that, fetchFlags and
 * setInterceptor just log an error, getFlags falls back to the cached flags (an empty map while no
 * context is stored), and setCallback is forwarded at any time.
 */
package com.cydetec.common.abtest;

import android.app.Application;
import android.content.Context;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.util.Log;

import com.cydetec.common.abtest.internal.ABTestApi;

import java.util.Map;

import okhttp3.Interceptor;

/**
 * Description：init 时根据过期时间判断是否请求数据，提供getFlags()同步返回本地数据接口, 请在访问 sdk 前先初始化相关参数
 */
public final class ABTestClient {
    private static final String TAG = "ABTestApiClient";
    /**
     * volatile so the value written inside the synchronized init is seen by the unsynchronized
     * readers on other threads.
     */
    private static volatile boolean initialized = false;

    private ABTestClient() {
    }

    /**
     * 初始化
     */
    public static synchronized void init(@NonNull Context context, @NonNull final DefaultConfig config) {
        if (context == null) {
            throw new NullPointerException("Context can not be null");
        } else if (config == null) {
            throw new NullPointerException("config can not be null");
        } else {
            // The application context is passed on because ABTestApi keeps it in a static field
            // for the life of the process, so an Activity handed in here is not the one stored.
            Context appContext = context;
            if (!(context instanceof Application)) {
                appContext = context.getApplicationContext();
            }

            ABTestApi.init(appContext, config);
            // Non-forced: if the stored expiry still lies in the future, the callback gets the
            // cached flags and no request is made.
            ABTestApi.fetchFlags(false);
            initialized = true;
        }
    }

    /**
     * 设置结果回调
     *
     * @param callback 结果回调，可为 null
     */
    public static void setCallback(@Nullable ABTestCallback callback) {
        ABTestApi.setCallback(callback);
    }

    /**
     * 请求服务器更新数据
     *
     * @param force true 强制立即更新
     */
    public static void fetchFlags(boolean force) {
        if (!initialized) {
            Log.e(TAG, " fetchABTestFlags force:" + force + " >> please use init() to init first!");
        } else {
            ABTestApi.fetchFlags(force);
        }
    }


    /**
     * 获取所有灰度实验key及变量值
     * 如果当前时间大于预设过期时间则会触发一次网络请求刷新本地数据，但是这次调用仍会从本地缓存获取数据
     * 未初始化时返回本地缓存数据
     *
     * @return 当前灰度实验所有参数key，变量值map
     */
    @NonNull
    public static Map<String, String> getFlags() {
        if (!initialized) {
            Log.e(TAG, "getABTestFlags>> not init yet, use cached flags");
            return ABTestApi.getCachedFlags();
        } else {
            return ABTestApi.getFlags();
        }
    }

    /**
     * 追加自定义的拦截器
     *
     * @param interceptor OkHttp拦截器
     */
    public static void setInterceptor(@NonNull Interceptor interceptor) {
        if (!initialized) {
            Log.e(TAG, " setInterceptor >> please use init() to init first!");
        } else {
            ABTestApi.addInterceptor(interceptor);
        }
    }

}
