/*
 * Event for entering or leaving a page. The action is "1" for enter and "0" for leave. An optional
 * extra JSON object is kept through GsonUtils.copyJsonElement, unless GsonUtils.isEmptyJson judges
 * it empty, in which case it is stored as null. When filled, the event writes the page fields,
 * event id "6", the action under "status" and the extra under "extra".
 */
package com.cydetec.sdk.analytics.internal.event;

import android.support.annotation.NonNull;
import android.support.annotation.Nullable;

import com.google.gson.JsonObject;
import com.cydetec.sdk.analytics.internal.event.basic.EventBasicBean;
import com.cydetec.sdk.analytics.internal.storage.bean.AnalyticsEventBean;
import com.cydetec.sdk.analytics.internal.util.GsonUtils;

import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.util.Locale;

public class PageEnterLeaveEvent implements EventItem {
    public static final String STOP_VALUE = "0";
    public static final String START_VALUE = "1";

    @Retention(RetentionPolicy.SOURCE)
    public @interface PageActionDef {
    }

    @NonNull
    public final EventBasicBean pageInfo;
    public final String mAction;
    public final JsonObject extraJson;

    public PageEnterLeaveEvent(@NonNull EventBasicBean pageInfo, String action, @Nullable JsonObject extra) {
        this.pageInfo = pageInfo;
        this.mAction = action;
        this.extraJson = GsonUtils.isEmptyJson(extra) ? null : GsonUtils.copyJsonElement(extra);
    }

    @Override
    public void fillEventInfo(@NonNull AnalyticsEventBean event) {
        pageInfo.fillEventInfo(event);
        // The id is set after the page fields, so it is the final value.
        event.eventId = "6";
        event.eventData.addProperty(STATUS_KEY, String.valueOf(mAction));
        // For a null extra, Gson's JsonObject.add stores JsonNull, so the "extra" key is still
        // present.
        event.eventData.add(EXTRA_KEY, extraJson);
    }

    @Override
    public String toString() {
        // Any action other than "1" prints as "leave".
        return String.format(Locale.ROOT, "PageEnterLeaveEvent: action:%s, %s",
                START_VALUE.equals(mAction) ? "enter" : "leave", pageInfo.toString());
    }

    private static final String STATUS_KEY = "status";
    private static final String EXTRA_KEY = "extra";
}
