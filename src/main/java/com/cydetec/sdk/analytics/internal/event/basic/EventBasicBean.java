/*
 * Holds the timestamp, coordinates and ActivityState shared by every event, and copies them onto
 * an AnalyticsEventBean in fillEventInfo. Some target fields are always overwritten, even with
 * null, while productId and pageTitle keep their earlier value when the source is null. When the
 * SDK is enabled and eventData exists, activity extras are merged into eventData, followed by the
 * tracking_ver marker.
 */
package com.cydetec.sdk.analytics.internal.event.basic;

import android.support.annotation.NonNull;
import android.text.TextUtils;

import com.google.gson.JsonElement;
import com.google.gson.reflect.TypeToken;
import com.cydetec.common.utils.image.StringUtils;
import com.cydetec.sdk.analytics.AnalyticsSdk;
import com.cydetec.sdk.analytics.internal.storage.bean.AnalyticsEventBean;
import com.cydetec.sdk.analytics.internal.event.EventItem;
import com.cydetec.sdk.analytics.internal.event.state.ActivityState;
import com.cydetec.sdk.analytics.internal.util.AnalyticsTools;
import com.cydetec.sdk.analytics.internal.util.GsonUtils;
import com.cydetec.sdk.analytics.model.PathInfo;

import java.util.List;
import java.util.Map;

/**
 * 事件基本属性抽象
 */
public class EventBasicBean implements EventItem {
    private static final String TAG = "EventBasicBean";
    public static final String KEY_UICODE = "uicode";
    /**
     * Key and value are written into eventData on the enabled path, after the extras, so they
     * override any extras entry with the same key.
     */
    public static final String KEY_TRACKING_VER = "tracking_ver";
    public static final String TRACKING_VER_VALUE = "2.0";                            

    public final long mTimestamp;
    @NonNull
    public final ActivityState activityState;
    public final double longitude;
    public final double latitude;

    /**
     * Takes its time from AnalyticsTools.getEventTime at construction; note the other constructor
     * takes the timestamp first and activityState last.
     */
    public EventBasicBean(@NonNull ActivityState activityState, double longitude, double latitude) {
        this(AnalyticsTools.getEventTime(), longitude, latitude, activityState);
    }

    public EventBasicBean(long ts, double longitude, double latitude, @NonNull ActivityState activityState) {
        this.mTimestamp = ts;
        this.longitude = longitude;
        this.latitude = latitude;
        this.activityState = activityState;
    }

    @Override
    public String toString() {
        // The timestamp goes through AnalyticsTools.formatTime instead of being printed raw.
        return StringUtils.format("%s, long:%f, lat:%f, ActivityState:%s",
                AnalyticsTools.formatTime(mTimestamp), longitude, latitude, activityState);
    }

    /** 填充事件的基本属性*/
    @Override
    public void fillEventInfo(@NonNull AnalyticsEventBean analyticsEventBean) {
        analyticsEventBean.mTimestamp = mTimestamp;
        // Always overwritten, so a null currPageName clears any earlier uiCode.
        analyticsEventBean.uiCode = activityState.currPageName;

        // productId comes from pageName and pageTitle from pageRefer; either keeps its prior value
        // when the source is null.
        if(activityState.pageName != null) {
            analyticsEventBean.productId = activityState.pageName;
        }
        if (activityState.pageRefer != null) {
            analyticsEventBean.pageTitle = activityState.pageRefer;
        }
        if (AnalyticsSdk.isSdkEnabled()) {
            if (activityState.extras != null && activityState.extras.size() > 0) {
                // If eventData is null, the extras are dropped rather than a new object being
                // created.
                if(analyticsEventBean.eventData != null) {
                    for (Map.Entry<String, Object> entry : activityState.extras.entrySet()) {
                        // uniqids 按 PathInfo 列表序列化
                        if (TextUtils.equals(entry.getKey(), "uniqids")) {
                            try {
                                analyticsEventBean.eventData.add(entry.getKey(), GsonUtils.getGson().toJsonTree(entry.getValue(), new TypeToken<List<PathInfo>>(){}.getType()));
                            } catch (Exception e) {
                                e.printStackTrace();
                            }
                        } else {
                            // Only String and JsonElement values are kept. For extras
                            // {"a":"x","n":5}, only "a" is added, because the Integer 5 matches
                            // neither branch.
                            if (entry.getValue() instanceof String) {
                                analyticsEventBean.eventData.addProperty(entry.getKey(), entry.getValue().toString());
                            } else if (entry.getValue() instanceof JsonElement) {
                                analyticsEventBean.eventData.add(entry.getKey(), (JsonElement) entry.getValue());
                            }
                        }

                    }
                }
            }

            if(analyticsEventBean.eventData != null) {
                // tracking_ver字段，标记数据格式版本号
                analyticsEventBean.eventData.addProperty(KEY_TRACKING_VER, TRACKING_VER_VALUE);
            }
        }

        // Page path and referrer fields are copied unconditionally and may be null.
        analyticsEventBean.pageClassName = activityState.currPagePath;

        analyticsEventBean.refererUiCode = activityState.prevPageName;

        analyticsEventBean.refererClassName = activityState.prevPagePath;
        analyticsEventBean.longitude = longitude;
        analyticsEventBean.latitude = latitude;
    }

}
