/*
 * Listener that receives VRIMMsg messages, or an int through onError.
 */
package com.cydetec.common.vr.bridge2;

import com.cydetec.common.vr.bean.VRIMMsg;

public interface MessageCallback {

    void onMessage(VRIMMsg msg);

    void onError(int tid);
}
