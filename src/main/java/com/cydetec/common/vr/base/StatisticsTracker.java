package com.cydetec.common.vr.base;

import android.app.Activity;
import android.content.Context;

import java.util.Map;

/**
 * Analytics calls that StatisticsDelegate forwards unchanged. Argument order differs between
 * methods, so match arguments by position to these declarations.
 */
public interface StatisticsTracker {

    void setDeviceProperty(String key, String value);

    void setGlobalProperty(String key, String value);

    void setPageProperty(String key, String value);

    void setProperty(String key, String value);

    void trackValue(String pageName, String eventId, String original_value);

    void recordObjectEvent(String s, Object o, String s1, String s2);

    void recordMetric(float actualPlayRatio, boolean isSuccess);

    void recordEvent(String eventId, String param1, String param2, String param3);

    /**
     * eventId comes before userAction here, unlike trackClick and the track methods below it.
     */
    void trackAction(String pageName, String eventId, String userAction, String param3);

    /**
     * eventId comes before pageName here.
     */
    void trackWithParams(String eventId, String pageName, Map<String, String> map);

    void trackClick(String pageName, String userAction, String eventId, String paramInfo);

    void trackLoad(String pageName, String userAction, String eventId, String paramInfo);

    void trackExpose(String pageName, String userAction, String eventId, String paramInfo);

    void trackError(String pageName, String userAction, String eventId, String paramInfo);

    void trackDuration(String pageName, String userAction, String eventId, String paramInfo);

    void trackSwitch(String pageName, String userAction, String eventId, String paramInfo);

    void trackFlow(String pageName, String userAction, String eventId, String paramInfo);

    void trackShare(String s, String s1, String s2, String s3);

    void trackImpression(String s, String s1, String s2, String s3);

    void setUserId(String userId);

    void setExtraInfo(String key, String value);

    void startSession();

    void endSession();

    void pausePage();

    void resumePage();

    void trackPageView(Activity context, String url);

    void initialize(Context context, String appKey);
}
