/*
 * Keeps a stack-like list of visited pages, newest at index 0, and looks pages up by uicode. Every
 * access takes the read or the write half of one ReentrantReadWriteLock. The helper methods take
 * the read lock again even inside removePage and getNextPage; this works because the lock is
 * reentrant and a write-lock holder may also take the read lock. The list is also a synchronized
 * list, so outside code iterating the public field can lock on it.
 */
package com.cydetec.common.dig.page;

import android.text.TextUtils;

import java.util.Collections;
import java.util.LinkedList;
import java.util.List;
import java.util.concurrent.locks.ReentrantReadWriteLock;

public class PageCache {
    private ReentrantReadWriteLock mReadWriteLock = new ReentrantReadWriteLock();
    private ReentrantReadWriteLock.ReadLock readLock = mReadWriteLock.readLock();
    private ReentrantReadWriteLock.WriteLock writeLock = mReadWriteLock.writeLock();
    // 队列有序
    public List<Page> list;

    public PageCache() {
        list = Collections.synchronizedList(new LinkedList<Page>());
    }


    public boolean isEmpty() {
        try {
            readLock.lock();
            return list.size() == 0;
        } finally {
            readLock.unlock();
        }
    }

    public void addPageFirst(Page page) {
        if (page == null) {
            return;
        }
        try {
            writeLock.lock();
            // Newest page goes to the head, so the tail is always the oldest page.
            list.add(0, page);
        } finally {
            writeLock.unlock();
        }
    }

    public Page getFirstPage() {
        try {
            readLock.lock();
            if (list.size() <= 0) {
                return null;
            }
            return list.get(0);
        } finally {
            readLock.unlock();
        }
    }

    public Page getLastPage() {
        try {
            readLock.lock();
            if (list.size() <= 0) {
                return null;
            }
            return list.get(list.size() - 1);
        } finally {
            readLock.unlock();
        }
    }


    public void removeLastPage() {
        try {
            writeLock.lock();
            if (list.size() > 0) {
                // Drops the oldest page; nothing happens when the list is empty.
                list.remove(list.size() - 1);
            }
        } finally {
            writeLock.unlock();
        }
    }

    public void removePage(String uiCode) {
        try {
            writeLock.lock();
            // Only the first match, the newest page with this uicode, is removed.
            int index = indexOfPage(uiCode);
            if (index >= 0 && index < list.size()) {
                list.remove(index);
            }
        } finally {
            writeLock.unlock();
        }
    }


    public Page getPage(String uiCode) {
        try {
            readLock.lock();
            int index = indexOfPage(uiCode);
            if (index >= 0 && index < list.size()) {
                return list.get(index);
            }
            return null;
        } finally {
            readLock.unlock();
        }
    }

    public Page findPage(String uiCode, int from) {
        try {
            readLock.lock();
            int index = indexOfPageFrom(uiCode, from);
            if (index >= 0 && index < list.size()) {
                return list.get(index);
            }
            return null;
        } finally {
            readLock.unlock();
        }
    }

    public Page getPageAt(int index) {
        try {
            readLock.lock();
            if (index >= 0 && index < list.size()) {
                return list.get(index);
            }
            return null;
        } finally {
            readLock.unlock();
        }
    }


    public int indexOfPage(String uiCode) {
        return indexOfPageFrom(uiCode, 0);
    }

    public int indexOfPageFrom(String uiCode, int from) {
        if (TextUtils.isEmpty(uiCode)) {
            return  -1;
        }
        try {
            readLock.lock();
            // from must be 0 or more because the loop indexes with it directly; a from at or past
            // the end returns -1.
            for (int i = from; i < list.size(); ++i) {
                if (uiCode.equals(list.get(i).uicode)) {
                    return i;
                }
            }
        } finally {
            readLock.unlock();
        }

        return -1;
    }


    public Page getNextPage(String uiCode) {
        if (TextUtils.isEmpty(uiCode)) {
            return null;
        }
        try {
            readLock.lock();
            int index = indexOfPage(uiCode);
            if (index >= 0 && index < list.size()) {
                Page page = list.get(index);
                if (page == null) {
                    return null;
                }
                String groupCode = page.groupCode;
                // Searches only older pages, after index, for the page whose uicode equals this
                // page's groupCode. For example, with list [C(group B), B(group A), A],
                // getNextPage("C") finds C at 0, then finds B from index 1 and returns it. A null
                // or empty groupCode yields null.
                return findPage(groupCode, index + 1);
            }
        } finally {
            readLock.unlock();
        }

        return null;
    }

}
