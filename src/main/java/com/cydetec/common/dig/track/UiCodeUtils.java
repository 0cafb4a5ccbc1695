package com.cydetec.common.dig.track;

import android.text.TextUtils;

import com.cydetec.common.dig.DigPostItemData;
import com.cydetec.common.dig.page.Page;
import com.cydetec.common.dig.page.PageClient;
import com.cydetec.common.dig.page.PageEventUtils;

public class UiCodeUtils {

    /**
     * Returns the UI code of the page matched to uiCode. Returns an empty string when the code is
     * empty or no page matches.
     */
    public static String getUiCode(String uiCode) {
        Page page = parseEvent(uiCode);
        if (page != null) {
            return page.uicode;
        } else {
            return "";
        }
    }

    public static Page parseEvent(String uiCode) {
        if (TextUtils.isEmpty(uiCode)) {
            return null;
        }
        return PageClient.getNextPage(uiCode);
    }

    /**
     * Prefers the first click on the matched page and falls back to that page's last event;
     * returns null when neither exists.
     */
    public static DigPostItemData getRecord(String uiCode) {
        if (TextUtils.isEmpty(uiCode)) {
            return null;
        }
        Page page = parseEvent(uiCode);
        DigPostItemData digPostItemData = PageEventUtils.findFirstClick(page);
        if (digPostItemData == null && page != null) {
            digPostItemData = page.getLastEvent();
        }
        return digPostItemData;
    }

}
