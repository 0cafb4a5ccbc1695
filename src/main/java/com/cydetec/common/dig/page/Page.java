/*
 * Holds one page's uicode, the uicode of the page it was opened from in groupCode, and its events
 * in a synchronized list ordered newest first.
 */
package com.cydetec.common.dig.page;

import com.cydetec.common.dig.DigPostItemData;

import java.util.Collections;
import java.util.LinkedList;
import java.util.List;

public class Page {
    public List<DigPostItemData> list;

    public String uicode;

    public String groupCode;

    public Page(String uicode) {
        this.uicode = uicode;
        list = Collections.synchronizedList(new LinkedList<DigPostItemData>());
    }

    public void setGroupCode(String uiCode) {
        groupCode = uiCode;
    }

    public void addEvent(DigPostItemData dig) {
        if (dig == null) {
            return;
        }
        // Inserting at the head keeps the newest event first, so getFirstEvent returns the latest
        // and getLastEvent the oldest.
        list.add(0, dig);
    }

    public DigPostItemData getFirstEvent() {
        if (list.size() > 0) {
            return list.get(0);
        }
        return null;
    }

    public DigPostItemData getLastEvent() {
        if (list.size() > 0) {
            return list.get(list.size() - 1);
        }
        return null;
    }
}
