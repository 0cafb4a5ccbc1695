/*
 * Assembles AnalyticsEventBean instances from the SDK configuration, the device's carrier and
 * network type, and user identity from AnalyticsApi. createBaseEvent collects the shared fields;
 * createPageEvent extends it with the event time and the current and previous page taken from
 * ActivityPageTracker. Every call reads the config, network state and identity afresh, so two
 * events created at different moments can differ.
 */
package com.cydetec.sdk.analytics.internal.util;

import android.content.Context;
import android.text.TextUtils;

import com.cydetec.common.dig.DigUtils;
import com.cydetec.common.dig.identity.AnalyticsApi;
import com.cydetec.common.utils.AppContext;
import com.cydetec.common.utils.image.NetworkUtils;
import com.cydetec.sdk.analytics.AnalyticsSdk;
import com.cydetec.sdk.analytics.callback.AnalyticsConfig;
import com.cydetec.sdk.analytics.internal.storage.bean.AnalyticsEventBean;
import com.cydetec.sdk.analytics.internal.page.tracker.ActivityPageTracker;

/**
 * 事件创建
 */
public class EventFactory {

    /**
     * The constructor is positional (ucid, pid, ssid, cid, ...). The zero and null arguments are
     * placeholders left for callers; createPageEvent sets the timestamp and page fields afterwards.
     */
    public static AnalyticsEventBean createBaseEvent() {
        AnalyticsConfig config = AnalyticsSdk.getConfig();
        Context context = AppContext.getContext();
        final String carrierName = DigUtils.getCarrierName(context);
        final String netModeName = networkTypeName(NetworkUtils.getNetworkType(context));
        // Derived from the mapped name rather than the raw code: type 1 maps to "wifi" and gives
        // "1", while every other type, including "unknown", gives "0".
        final String isWifi = TextUtils.equals(netModeName, "wifi") ? "1" : "0";

        final String isNewUser = AnalyticsApi.getInstance().isFirstDayToday() ? "1" : "0";
        String loginId = AnalyticsApi.getInstance().getLoginId();
        // A non-empty login id wins; otherwise the stable id stands in, so a logged-out user is
        // still identified.
        String userId = TextUtils.isEmpty(loginId) ? AnalyticsApi.getInstance().getStableId() : loginId;
        return new AnalyticsEventBean(
                AppInfo.getAppVersion(), // 应用版本
                "2.1.1",
                config.getUcid(),
                config.getAppId(), // pid
                config.getSsid(),
                config.getCityId(),
                netModeName,  // 联网方式
                isWifi,  // 是否wifi
                carrierName, // 运营商
                0L,
                0.0,
                0.0,
                null,
                null,
                null,
                null,
                null,
                null,
                null,
                isNewUser, // 是否为首日使用
                null,
                null,
                null,
                userId,
                null);
    }

    /**
     * 创建带有当前页面信息的事件
     */
    public static AnalyticsEventBean createPageEvent() {
        AnalyticsEventBean ret = createBaseEvent();
        // The time is taken here, after the base fields are collected, and the page pair is read
        // from the tracker at that same point.
        ret.mTimestamp = AnalyticsTools.getEventTime();
        ActivityPageTracker tracker = ActivityPageTracker.getInstance();
        ret.uiCode = tracker.getCurrentUiCode();
        ret.pageClassName = tracker.getCurrentPageClassName();
        ret.refererUiCode = tracker.getPreviousUiCode();
        ret.refererClassName = tracker.getPreviousPageClassName();
        return ret;
    }

    private static String networkTypeName(byte type) {
        // Maps the byte code from NetworkUtils to the string stored in the event: 1 is "wifi", 2
        // to 4 are "2g" to "4g", 99 is "disconnected", and any other value is "unknown".
        switch (type) {
            case 1:
                return "wifi";
            case 2:
                return "2g";
            case 3:
                return "3g";
            case 4:
                return "4g";
            case 99:
                return "disconnected";
            default:
                return "unknown";
        }
    }
}
