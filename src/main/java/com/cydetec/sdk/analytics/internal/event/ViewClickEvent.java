/*
 * Event for a plain view click. When filled, it writes the view fields and then event id "7", the
 * id also used by list-item and dialog-button clicks.
 */
package com.cydetec.sdk.analytics.internal.event;

import android.support.annotation.NonNull;

import com.cydetec.sdk.analytics.internal.event.basic.ViewEventBasicBean;
import com.cydetec.sdk.analytics.internal.storage.bean.AnalyticsEventBean;

public class ViewClickEvent implements EventItem {
    public final ViewEventBasicBean viewInfo;

    public ViewClickEvent(@NonNull ViewEventBasicBean viewInfo) {
        this.viewInfo = viewInfo;
    }

    @Override
    public void fillEventInfo(@NonNull AnalyticsEventBean event) {
        viewInfo.fillEventInfo(event);
        // Set after the view fields, so this id is the final value.
        event.eventId = "7";
    }

    @Override
    public String toString() {
        return "ViewClick: " + viewInfo.toString();
    }
}
