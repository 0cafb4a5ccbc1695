/*
 * Classifies analytics events and finds the first click in a page. It compares the event id with
 * the page create and page enter ids, or the event name with the click and view-screen names. Each
 * check returns false for null data.
 */
package com.cydetec.common.dig.page;

import android.text.TextUtils;

import com.cydetec.common.dig.DigPostItemData;
import com.cydetec.common.dig.track.constant.EventIds;

public class PageEventUtils {

    public static boolean isPageOpen(DigPostItemData data) {
        if (data == null) {
            return false;
        }
        if (EventIds.PAGE_CREATE_ID.equals(data.getEventId())) {
            return true;
        }
        return false;
    }

    public static boolean isPageNewIntent(DigPostItemData data) {
        if (data == null) {
            return false;
        }
        if (EventIds.PAGE_ENTER_ID.equals(data.getEventId())) {
            return true;
        }
        return false;
    }


    public static boolean isClickEvent(DigPostItemData data) {
        if (data == null || TextUtils.isEmpty(data.event)) {
            return false;
        }
        // Case-sensitive substring match, so any event name containing Click counts.
        if (data.event.contains("Click")) {
            return true;
        }
        return false;
    }


    public static boolean isAppViewScreen(DigPostItemData data) {
        if (data == null || TextUtils.isEmpty(data.event)) {
            return false;
        }
        if ("AppViewScreen".equals(data.event)) {
            return true;
        }
        return false;
    }

    public static DigPostItemData findFirstClick(Page page) {
        if (page == null || page.list == null) {
            return null;
        }
        // Holding the list's lock keeps the size check and get consistent against concurrent
        // addEvent calls; since events are newest first, the first match is the latest click.
        synchronized (page.list) {
            for (int i = 0; i < page.list.size(); ++i) {
                DigPostItemData data = page.list.get(i);
                if (isClickEvent(data)) {
                    return data;
                }
            }
        }
        return null;
    }
}
