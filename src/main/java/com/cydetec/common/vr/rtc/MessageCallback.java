package com.cydetec.common.vr.rtc;

/**
 * Registered through setUserVoiceVolumeCallback and handed to an SDK on the next createRoom or
 * joinRoom.
 */
public interface MessageCallback {
    void onMessage(String statusBean);
}
