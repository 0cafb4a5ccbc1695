/*
 * Holds a read flag and the time of reading; both start at false and 0.
 */
package com.cydetec.common.vr.bean;

public class ReadStatus {
    public long timestamp;//已读时间戳
    public boolean isRead;
}
