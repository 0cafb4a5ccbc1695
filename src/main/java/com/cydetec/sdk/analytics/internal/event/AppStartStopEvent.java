/*
 * Event for the app moving to the foreground or the background. It holds page info and an action
 * string, "1" for start and "0" for stop. When filled, it writes the page fields, event id "5" and
 * the action under "status".
 */
package com.cydetec.sdk.analytics.internal.event;

import android.support.annotation.NonNull;

import com.cydetec.sdk.analytics.internal.event.basic.EventBasicBean;
import com.cydetec.sdk.analytics.internal.storage.bean.AnalyticsEventBean;

import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.util.Locale;

/**
 * 用于表示应用进入前台或者后台事件
 */
public class AppStartStopEvent implements EventItem {
    public static final String STOP_VALUE = "0";
    public static final String START_VALUE = "1";

    private static final String STATUS_KEY = "status";

    public final EventBasicBean pageInfo;
    public final String mAction;

    @Retention(RetentionPolicy.SOURCE)
    public @interface ActionDef {
    }

    public AppStartStopEvent(@NonNull EventBasicBean pageInfo, String action) {
        this.pageInfo = pageInfo;
        mAction = action;
    }

    @Override
    public String toString() {
        // Any action other than "1", null included, prints as "stop".
        return String.format(Locale.ROOT, "AppStartStopEvent: %s, %s",
                START_VALUE.equals(mAction) ? "start" : "stop", pageInfo.toString());
    }

    @Override
    public void fillEventInfo(@NonNull AnalyticsEventBean baseEvent) {
        pageInfo.fillEventInfo(baseEvent);
        // The id is set after the page fields, so it is the final value.
        baseEvent.eventId = "5";
        // String.valueOf turns a null action into the text "null".
        baseEvent.eventData.addProperty(STATUS_KEY, String.valueOf(mAction));
    }
}
