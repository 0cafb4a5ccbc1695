package com.cydetec.sdk.analytics.internal.event;

import android.support.annotation.NonNull;

import com.cydetec.sdk.analytics.internal.storage.bean.AnalyticsEventBean;

/**
 * Analytics事件的内部interface
 * <p>
 * 框架中涉及到的事件都需要实现这个接口以填充通用信息
 */
public interface EventItem {
    /**
     * 框架事件生成
     *
     * @param event 封装事件的bean
     */
    void fillEventInfo(@NonNull AnalyticsEventBean event);
}
