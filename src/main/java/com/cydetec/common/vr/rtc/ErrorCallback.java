/*
 * Receives error text from the room and audio calls of LiveManager and LiveSdk.
 */
package com.cydetec.common.vr.rtc;

public interface ErrorCallback {
    void onError(String msg);
}
