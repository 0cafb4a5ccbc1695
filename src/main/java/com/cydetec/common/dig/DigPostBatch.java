/*
 * One upload body: the inherited DigBaseData header fields plus the item list, which is stored as
 * passed.
 */
package com.cydetec.common.dig;

import java.util.List;

public class DigPostBatch<T extends DigPostItemData> extends DigBaseData {
    private List<T> list;

    public List<T> getItems() {
        return list;
    }

    public void setItems(List<T> item) {
        this.list = item;
    }

}
