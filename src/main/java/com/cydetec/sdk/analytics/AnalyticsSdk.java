/*
 * Keeps the SDK's process-wide state in static fields and exposes its entry points. init stores
 * the config and an optional OkHttp interceptor and, unless told tracking is already set up, runs
 * initTracking. It then sets the SDK log switch from the config's debug flag and configures the
 * view tracker. After that, trackActivity hands multi-page activities to the page tracker, and
 * recordEvent turns a string map into a page event and puts it on the event queue. init must come
 * first, because trackActivity reads getConfig() without a null check.
 */
package com.cydetec.sdk.analytics;

import android.app.Activity;
import android.content.Context;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;

import com.prirevio.viewtracker.internal.globals.ViewTrackerConfig;
import com.cydetec.common.dig.identity.AnalyticsApi;
import com.cydetec.common.utils.AppContext;
import com.cydetec.sdk.analytics.callback.AnalyticsConfig;
import com.cydetec.sdk.analytics.callback.PageSourceListener;
import com.cydetec.sdk.analytics.exception.AnalyticsStateException;
import com.cydetec.sdk.analytics.internal.storage.EventQueue;
import com.cydetec.sdk.analytics.internal.storage.bean.AnalyticsEventBean;
import com.cydetec.sdk.analytics.internal.page.tracker.ActivityPageTracker;
import com.cydetec.sdk.analytics.internal.page.tracker.LifecycleMonitor;
import com.cydetec.sdk.analytics.internal.util.AnalyticsTools;
import com.cydetec.sdk.analytics.internal.util.EventFactory;
import com.cydetec.sdk.analytics.util.AnalyticsLog;

import java.util.ArrayList;
import java.util.List;
import java.util.Locale;
import java.util.Map;

import okhttp3.Interceptor;

/**
 * Analytics-SDK入口，做初始化、页面Tracker注册等操作
 */
public class AnalyticsSdk {

    private static final String TAG = "AnalyticsSdk";

    /**
     * Null until an init overload runs. Every overload assigns it before anything reads it.
     */
    private static AnalyticsConfig config;
    /**
     * May stay null, and getInterceptor then returns null to callers.
     */
    private static Interceptor interceptor;
    /**
     * Created by the first addListener call, so getListeners returns null until then.
     */
    private static List<PageSourceListener> listeners;
    /**
     * Defaults to false. Only setSdkEnabled changes it, and init never touches it.
     */
    private static boolean sdkEnabled;

    /**
     * Analytics-SDK初始化，并做追踪信息初始化
     * @param context app context
     * @param config 配置
     */
    public static void init(@NonNull Context context, @NonNull AnalyticsConfig config) {
        // Passes no interceptor. The final overload then receives trackingInitialized false, so
        // tracking gets set up.
        init(context, config, null);
    }

    /**
     * Analytics-SDK初始化，并做追踪信息初始化
     * @param context app context
     * @param config 配置
     * @param interceptor 拓展interceptor
     */
    public static void init(@NonNull Context context,
                            @NonNull AnalyticsConfig config,
                            @Nullable Interceptor interceptor) {
        init(context, config, interceptor, false);
    }

    /**
     * Analytics-SDK初始化
     * @param context app context
     * @param config 配置
     * @param interceptor 拓展interceptor
     * @param trackingInitialized 是否已经初始化追踪信息
     */
    public static void init(@NonNull Context context,
                            @NonNull AnalyticsConfig config,
                            @Nullable Interceptor interceptor,
                            boolean trackingInitialized) {
        // In this branch context is not null-checked, but configureViewTracker below still
        // dereferences it, so it must be non-null either way.
        if (trackingInitialized) {
            AnalyticsTools.requireParamNonNull(config);
            AnalyticsSdk.config = config;
            AnalyticsSdk.interceptor = interceptor;
        } else {
            AnalyticsTools.requireParamNonNull(context);
            AnalyticsTools.requireParamNonNull(config);

            AnalyticsSdk.config = config;
            AnalyticsSdk.interceptor = interceptor;

            initTracking(context);
        }
        // Both log switches follow the config's debug flag, while init always turns exposure
        // detection on.
        AnalyticsLog.enabled = config.isDebug();
        configureViewTracker(context, true, config.isDebug());
    }

    /**
     * view tracker初始化信息
     * @param context app context
     * @param trackerExposureOpen 是否曝光检测
     * @param logOpen 日志开关
     */
    public static void configureViewTracker(@NonNull Context context,
                                            boolean trackerExposureOpen,
                                            boolean logOpen) {
        // Stores the application context, not the context passed in, so an Activity given here is
        // not what ends up held statically.
        ViewTrackerConfig.mApplication = context.getApplicationContext();
        ViewTrackerConfig.trackerExposureOpen = trackerExposureOpen;
        ViewTrackerConfig.logOpen = logOpen;
    }

    /**
     * 追踪信息初始化
     * @param context app context
     */
    public static void initTracking(@NonNull Context context) {
        // AppContext first: AnalyticsApi, the event database and the event factory read it.
        AppContext.setContext(context.getApplicationContext());
        // The return value is discarded. The call only makes sure the singleton exists once
        // AppContext is set.
        AnalyticsApi.getInstance();
        LifecycleMonitor.getInstance().register(context);
    }

    public static AnalyticsConfig getConfig() {
        return config;
    }

    public static void addListener(PageSourceListener listener) {
        if (listeners == null) {
            listeners = new ArrayList<>();
        }
        // Duplicates are not filtered, so adding the same listener twice keeps two entries.
        listeners.add(listener);
    }

    public static List<PageSourceListener> getListeners() {
        return listeners;
    }

    /**
     * 注册Activity页面Tracker
     * @param activity 多页面Activity
     */
    public static void trackActivity(@NonNull Activity activity) {
        AnalyticsTools.requireParamNonNull(activity);

        // The multi-page check runs only when the config is in debug. Otherwise any activity goes
        // straight to the page tracker.
        if (getConfig().isDebug() && !AnalyticsTools.isMultiPageActivity(activity)) {
            // Locale.ROOT keeps the message format independent of the device locale.
            throw new AnalyticsStateException(String.format(Locale.ROOT,
                    "Activity %s is not a multi-page activity", AnalyticsTools.getClassName(activity)));
        }
        ActivityPageTracker.getInstance().trackActivity(activity);
    }

    /**
     * 向打点服务器发送自定义事件
     * @param eventId 自定义事件ID
     * @param data 附加数据
     */
    public static void recordEvent(@NonNull String eventId, @NonNull Map<String, String> data) {
        AnalyticsTools.requireParamNonNull(eventId);
        AnalyticsTools.requireParamNonNull(data);

        AnalyticsLog.debugFormat(TAG, "recordEvent, eventId: %s, data: %s", eventId, data.toString());

        // Starts from a factory-built page event, then overrides its id and adds each map entry to
        // eventData as a string property, e.g. data {"k":"v"} adds property k = "v".
        AnalyticsEventBean event = EventFactory.createPageEvent();
        event.eventId = eventId;
        for (Map.Entry<String, String> entry : data.entrySet()) {
            event.eventData.addProperty(entry.getKey(), entry.getValue());
        }
        // The event is only queued here, and sending is left to the event queue.
        EventQueue.getInstance().enqueue(event);
    }

    /**
     * 获得用于自定义OkHttp参数和网络拦截的Interceptor
     * @return Interceptor 如果没有返回空
     */
    @Nullable
    public static Interceptor getInterceptor() {
        return interceptor;
    }

    public static boolean isSdkEnabled() {
        return sdkEnabled;
    }

    public static void setSdkEnabled(boolean sdkEnabled) {
        AnalyticsSdk.sdkEnabled = sdkEnabled;
    }

}
