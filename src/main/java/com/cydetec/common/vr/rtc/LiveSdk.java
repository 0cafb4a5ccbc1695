/*
 * Describes one audio back end that LiveManagerImpl keeps in a map under an RtcConstants name.
 * Setup methods may reach every registered back end, even one never used for a room. Room, audio,
 * lifecycle and query calls reach only the back end chosen by the latest createRoom or joinRoom.
 */
package com.cydetec.common.vr.rtc;

import android.content.Context;

import com.cydetec.common.vr.bean.RtcParam;

/**
 * Back end driven by LiveManagerImpl and registered under an RtcConstants name. Unlike
 * LiveManager, room calls here take no avLibVersion.
 */
public interface LiveSdk {
    /**
     * LiveManagerImpl may call this just before createRoom or joinRoom, to hand over a callback it
     * held while no back end was selected.
     */
    void setUserVoiceVolumeCallback(int intervalMs, MessageCallback callback);

    void setErrorCallback(ErrorCallback errorCallback);

    void setNetworkQualityCallback(NetworkQualityCallback networkQualityCallback);

    void setTrtcStatisticsCallback(TrtcStatisticsCallback callback);

    void setAppContext(Context context);

    void initContext(Context appContext, Context vrContext);

    void initApp(Context context, int sdkAppId, int sdkBizId);

    void setRtcParam(RtcParam rtcParam);

    void createRoom(String userId, int roomId, int businessId, String extraData, ErrorCallback errorCallback);

    void joinRoom(String userId, int roomId, int businessId, String extraData, ErrorCallback errorCallback);

    void quitRoom(ErrorCallback errorCallback);

    void getMicState(ErrorCallback errorCallback);

    void enableMic(boolean micOff, ErrorCallback errorCallback);

    void enableSpeaker(boolean loudSpeakOn, ErrorCallback errorCallback);

    String makeErrorMsg(int i);

    boolean isIdleState();

    void onDestroy();

    void onResume();

    void onPause();

    boolean isSpeakerMode();

    boolean isRoomInactive();
}
