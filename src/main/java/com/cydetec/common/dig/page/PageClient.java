/*
 * Tracks page navigation from analytics events in one static PageCache. recordEvent pushes a new
 * page for each page-open event and adds other page events to the newest page with the same
 * uicode. Opened or re-entered pages are linked to the page that was on top before; the query
 * methods read that stack back. attachPageProperties separately sets a referrer on an event, built
 * from the record UiCodeUtils returns for its uicode.
 */
package com.cydetec.common.dig.page;

import android.text.TextUtils;
import android.util.Log;

import com.google.gson.JsonObject;
import com.cydetec.common.dig.DigPostItemData;
import com.cydetec.common.dig.track.UiCodeUtils;

import java.util.Iterator;

public class PageClient {

    private static final String TAG = "PageClient";


    private static PageCache pageCache = new PageCache();

    public static void printPageList() {
        Log.d(TAG, "print page list start");
        // A synchronized list must be locked by hand while iterating, or concurrent adds could
        // break the iterator.
        synchronized (pageCache.list) {
            Iterator<Page> iterator = pageCache.list.iterator();
            while (iterator.hasNext()) {
                Page page = iterator.next();
                Log.d(TAG, "uicode: " + page.uicode);
            }
        }
    }

    public static void recordEvent(DigPostItemData data) {
        if (!isPageEvent(data)) {
            return;
        }

        // Read before the new page is pushed, so it is the page the user came from.
        Page currentPage = pageCache.getFirstPage();

        Page page;

        if (PageEventUtils.isPageOpen(data)) {
            page = new Page(data.getUiCode());
            pageCache.addPageFirst(page);
        } else {
            // Non-open events go to the newest page with this uicode; if none exists, the event is
            // dropped below.
            page = pageCache.getPage(data.getUiCode());
        }

        if (page == null) {
            return;
        }

        // For open and new-intent events the group code becomes that earlier top page's uicode,
        // which getNextPage follows later.
        if (PageEventUtils.isPageOpen(data) || PageEventUtils.isPageNewIntent(data)) {
            // Example: with A on top, opening B sets B's group code to A; a new-intent event for A
            // while A is still on top leaves its group code unchanged.
            if (currentPage != null && currentPage != page) {
                page.setGroupCode(currentPage.uicode);
            }
        }

        page.addEvent(data);
    }


    public static void attachPageProperties(DigPostItemData data) {
        if (data == null) {
            return;
        }
        if (!isPageEvent(data)) {
            return;
        }

        DigPostItemData item = UiCodeUtils.getRecord(data.getUiCode());
        if (item == null) return;
        JsonObject referrer = new JsonObject();
        referrer.addProperty("ts", item.getTime());
        referrer.addProperty("key", item.getUiCode());
        referrer.addProperty("evt", item.getEventId());
        if (item.getAction() != null) referrer.add("action", item.getAction());
        data.setRef(referrer);
    }


    public static void removePage(String uicode) {
        if (TextUtils.isEmpty(uicode)) {
            return;
        }
        pageCache.removePage(uicode);
    }


    public static boolean isPageEvent(DigPostItemData data) {
        if (!(PageEventUtils.isAppViewScreen(data) || PageEventUtils.isClickEvent(data))) {
            return false;
        }
        String eventId = data.getEventId();
        // Events whose id is null or shorter than 5 characters are not treated as page events.
        if (eventId == null || eventId.length() < 5) {
            return false;
        }
        return true;
    }

    public static int indexOfPage(String uicode) {
        return pageCache.indexOfPage(uicode);
    }


    public static Page getPage(String uicode) {
        return pageCache.getPage(uicode);
    }

    public static Page findPageFrom(String uicode, int from) {
        return pageCache.findPage(uicode, from);
    }

    public static DigPostItemData getClickEvent(String uicode) {
        if (TextUtils.isEmpty(uicode)) {
            return null;
        }

        // Events are stored newest first, so this returns the latest click on the newest page with
        // this uicode, or null.
        return PageEventUtils.findFirstClick(getPage(uicode));
    }

    public static Page getNextPage(String uicode) {
        return pageCache.getNextPage(uicode);
    }
}
