/*
 * Scroll-depth event for a list or a scrolling view, made by one of two factories. fromPosition
 * stores an item index with the scroll length set to -1, and fromScroll stores a scroll length and
 * bottom flag with the index set to -1. In each case -1 marks the field that does not apply. The
 * screen resolution is read once, when the class is first loaded, and every instance shares it.
 * When filled, the event writes the view fields, event id "8" and four string properties.
 */
package com.cydetec.sdk.analytics.internal.event;

import android.content.Context;
import android.support.annotation.NonNull;
import android.text.TextUtils;

import com.cydetec.common.utils.AppContext;
import com.cydetec.common.utils.device.AppIdUtils;
import com.cydetec.sdk.analytics.internal.event.basic.ViewEventBasicBean;
import com.cydetec.sdk.analytics.internal.storage.bean.AnalyticsEventBean;

import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.util.Locale;

public class ListScrollEvent implements EventItem {

    public static final int BOTTOM_TRUE = 1;
    public static final int BOTTOM_FALSE = 0;

    @Retention(RetentionPolicy.SOURCE)
    public @interface ListScrollEventDef {
    }

    /**
     * Static initialiser, so readResolution runs once per class load and not once per event.
     */
    private static final String deviceResolution = readResolution();

    public static ListScrollEvent fromPosition(@NonNull ViewEventBasicBean viewInfo, int index) {
        // Index events never claim to have reached the bottom.
        return new ListScrollEvent(viewInfo, deviceResolution, -1, index, BOTTOM_FALSE);
    }

    public static ListScrollEvent fromScroll(@NonNull ViewEventBasicBean viewInfo, int length, int isBottom) {
        // isBottom is stored as given, so a value other than 0 or 1 is kept unchanged.
        return new ListScrollEvent(viewInfo, deviceResolution, length, -1, isBottom);
    }

    private static String readResolution() {
        Context context = AppContext.getContext();
        String screenRes = AppIdUtils.getResolution(context);
        String displayResult;
        // Every 'x' becomes '*', for example "1080x1920" becomes "1080*1920"; a null or empty
        // result is returned as it is.
        if (!TextUtils.isEmpty(screenRes)) {
            char xLetter = 'x';
            char asterisk = '*';

            displayResult = screenRes.replace(xLetter, asterisk);
        } else {
            displayResult = screenRes;
        }

        return displayResult;
    }

    public ViewEventBasicBean viewInfo;
    public final String resolution;
    public final int scrollLength;
    public final int index;
    public final int isBottom;

    private ListScrollEvent(@NonNull ViewEventBasicBean view, String resolution, int length, int index, int isBottom) {
        this.viewInfo = view;
        this.resolution = resolution;
        this.scrollLength = length;
        this.index = index;
        this.isBottom = isBottom;
    }

    public static final String RESOLUTION_KEY = "resolution";
    public static final String SCROLL_LEN_KEY = "scroll_len";
    public static final String INDEX_KEY = "index";
    public static final String IS_BOTTOM_KEY = "is_bottom";

    @Override
    public void fillEventInfo(@NonNull AnalyticsEventBean event) {
        viewInfo.fillEventInfo(event);
        event.eventId = "8";
        event.eventData.addProperty(RESOLUTION_KEY, resolution);
        // Numbers are stored as text, for example the unused length -1 becomes "-1".
        event.eventData.addProperty(SCROLL_LEN_KEY, String.valueOf(scrollLength));
        event.eventData.addProperty(INDEX_KEY, String.valueOf(index));
        event.eventData.addProperty(IS_BOTTOM_KEY, String.valueOf(isBottom));
    }

    @Override
    public String toString() {
        // Any isBottom other than BOTTOM_TRUE prints as "no".
        return String.format(Locale.ROOT, "ListScrollEvent: %s, length:%d, index:%d, isBottom:%s, %s",
                resolution, scrollLength, index, isBottom == BOTTOM_TRUE ? "yes" : "no", viewInfo.toString());
    }
}
