package com.cydetec.sdk.analytics.internal.event;

import android.support.annotation.NonNull;

import com.cydetec.sdk.analytics.internal.event.basic.ViewEventBasicBean;
import com.cydetec.sdk.analytics.internal.storage.bean.AnalyticsEventBean;

public class BtnCheckStateChangeEvent implements EventItem {

    private static final String CHECKED_KEY = "checked";

    public final ViewEventBasicBean viewInfo;
    public final boolean checked;

    public BtnCheckStateChangeEvent(@NonNull ViewEventBasicBean viewInfo, boolean checked) {
        this.viewInfo = viewInfo;
        this.checked = checked;
    }

    @Override
    public String toString() {
        return "BtnCheckStateChange: checked: " + checked + ", " + viewInfo.toString();
    }

    /**
     * Shares eventId "7" with the click events and adds the new state under "checked". View fields
     * are filled first, so the id set after them wins.
     */
    @Override
    public void fillEventInfo(@NonNull AnalyticsEventBean event) {
        viewInfo.fillEventInfo(event);
        event.eventId = "7";
        event.eventData.addProperty(CHECKED_KEY, String.valueOf(checked));
    }
}
