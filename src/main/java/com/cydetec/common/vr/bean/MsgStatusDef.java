/*
 * Source-only annotation that holds message send-status ints: -1 unknown, 0 sending, 1 sent.
 * SOURCE retention keeps it out of compiled classes.
 */
package com.cydetec.common.vr.bean;

import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;

@Retention(RetentionPolicy.SOURCE)
public @interface MsgStatusDef {
    int UNKNOWN = -1;
    // 发送中
    int STATUS_SENDING = 0;
    // 已发送
    int STATUS_SENT = 1;
}
