/*
 * Base for tracking events. post fills a DigPostItemData with the product id, the current primary
 * source from SourceHolder as the UI code, the event id, and the name the subclass returns. It
 * then hands the record to PageClient to store it and to attach page properties.
 */
package com.cydetec.common.dig.track.event;

import android.support.annotation.NonNull;

import com.cydetec.common.dig.DigPostItemData;
import com.cydetec.common.dig.page.PageClient;
import com.cydetec.common.dig.page.SourceHolder;

public abstract class BaseEvent {

    private String pid;
    private String evt;

    public BaseEvent(String pid, String evt) {
        this.pid = pid;
        this.evt = evt;
    }

    /**
     * 上报当前事件埋点
     */
    public void post() {
        DigPostItemData digPostItemData = new DigPostItemData();
        digPostItemData.setProductId(pid);
        digPostItemData.setUiCode(SourceHolder.getPrimarySource());
        digPostItemData.setEventId(evt);
        digPostItemData.event = getEventName();
        PageClient.recordEvent(digPostItemData);
        PageClient.attachPageProperties(digPostItemData);
    }

    @NonNull
    protected abstract String getEventName();

}
