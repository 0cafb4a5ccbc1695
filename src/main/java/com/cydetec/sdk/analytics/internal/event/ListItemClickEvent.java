/*
 * Event for a click on an item of a list-like view. It holds the item's view info and a parent id,
 * which toString includes. When filled, it writes the view fields and event id "7", the id also
 * used by plain view clicks.
 */
package com.cydetec.sdk.analytics.internal.event;

import android.support.annotation.NonNull;

import com.cydetec.sdk.analytics.internal.event.basic.ViewEventBasicBean;
import com.cydetec.sdk.analytics.internal.storage.bean.AnalyticsEventBean;

import java.util.Locale;

public class ListItemClickEvent implements EventItem {
    public final ViewEventBasicBean viewInfo;
    public final String parentId;

    public ListItemClickEvent(@NonNull ViewEventBasicBean view, String parentId) {
        this.viewInfo = view;
        this.parentId = parentId;
    }

    @Override
    public String toString() {
        return String.format(Locale.ROOT,
                "ListItemClick: parentId:%s, %s", parentId, viewInfo.toString());
    }

    @Override
    public void fillEventInfo(@NonNull AnalyticsEventBean event) {
        viewInfo.fillEventInfo(event);
        // The id is set after the view fields, so it is the final value.
        event.eventId = "7";
    }
}
