/*
 * Click event that writes only the view fields and leaves the event id as it was.
 */
package com.cydetec.sdk.analytics.internal.event;

import android.support.annotation.NonNull;

import com.cydetec.sdk.analytics.internal.event.basic.ViewEventBasicBean;
import com.cydetec.sdk.analytics.internal.storage.bean.AnalyticsEventBean;

/**
 * 只填充基础信息、不设置事件id的点击事件
 */
public class ViewClickSilentEvent implements EventItem {
    public final ViewEventBasicBean viewInfo;

    public ViewClickSilentEvent(@NonNull ViewEventBasicBean viewInfo) {
        this.viewInfo = viewInfo;
    }

    @Override
    public void fillEventInfo(@NonNull AnalyticsEventBean event) {
        // No id is set here, unlike ViewClickEvent, which sets "7" after the same view fields.
        viewInfo.fillEventInfo(event);
    }
}
