/*
 * Holds one conversation list entry in public fields, with no logic. TYPE_CONV is a constant 1
 * that no field here reads.
 */
package com.cydetec.common.vr.bean;

public class ConversationBean {
    public static final int TYPE_CONV = 1;

    public String id;
    public String title;
    public String avatar;
    public long lastTime;
    public String lastMsg;
    public int unreadCount;
    public long msgId;
    public long createTime;
}
