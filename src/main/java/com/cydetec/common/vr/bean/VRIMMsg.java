/*
 * Pairs a conversation id and a message id as strings; the no-argument constructor leaves both
 * null.
 */
package com.cydetec.common.vr.bean;

import android.support.annotation.Keep;

@Keep
public class VRIMMsg {
    public String convId;
    public String msgId;

    public VRIMMsg() {}

    public VRIMMsg(String convId, String msgId) {
        this.convId = convId;
        this.msgId = msgId;
    }
}
