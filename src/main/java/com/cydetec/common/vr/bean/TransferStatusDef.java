/*
 * Source-only transfer status ints from 0 to 3: none, sent, done, then transfer. Its STATUS_SENT
 * shares the value 1 with MsgStatusDef.STATUS_SENT.
 */
package com.cydetec.common.vr.bean;

import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;

@Retention(RetentionPolicy.SOURCE)
public @interface TransferStatusDef {
    // 初始状态
    int STATUS_NONE = 0;
    // 已发送
    int STATUS_SENT = 1;
    // 已完成
    int STATUS_DONE = 2;
    // 转交
    int TRANSFER = 3;
}
