/*
 * Event for a click on a dialog button. It holds page info and the clicked button's int. When
 * filled, it writes the page fields, event id "7" (the id the other click events use) and a
 * readable button name under "item_id".
 */
package com.cydetec.sdk.analytics.internal.event;

import android.content.DialogInterface;
import android.support.annotation.NonNull;

import com.cydetec.sdk.analytics.internal.event.basic.EventBasicBean;
import com.cydetec.sdk.analytics.internal.storage.bean.AnalyticsEventBean;

/**
 * 对话框按钮点击事件
 */
public class DialogButtonClickEvent implements EventItem {
    public final EventBasicBean pageInfo;
    public final int clickedButton;

    private static final String ITEM_ID_KEY = "item_id";

    public DialogButtonClickEvent(EventBasicBean baseInfo, int clickedButton) {
        this.pageInfo = baseInfo;
        this.clickedButton = clickedButton;
    }

    @Override
    public String toString() {
        return "DialogButtonClickEvent{" +
                "mBasicBean=" + pageInfo +
                ", mClickedButton=" + buttonName(clickedButton) +
                '}';
    }

    @Override
    public void fillEventInfo(@NonNull AnalyticsEventBean event) {
        pageInfo.fillEventInfo(event);
        // The id is set after the page fields, so it is the final value.
        event.eventId = "7";
        event.eventData.addProperty(ITEM_ID_KEY, buttonName(clickedButton));
    }

    private static String buttonName(int button) {
        // Maps the three DialogInterface button constants to words, so the stored value is the
        // same whatever int each constant has.
        switch (button) {
            case DialogInterface.BUTTON_POSITIVE:
                return "positive";
            case DialogInterface.BUTTON_NEGATIVE:
                return "negative";
            case DialogInterface.BUTTON_NEUTRAL:
                return "neutral";
            default:
                // Any other value is kept in the text, for example 2 gives "unknown(2)".
                return "unknown(" + button + ")";
        }
    }
}
