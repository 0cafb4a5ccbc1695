/*
 * Defines the single entry point for live audio rooms, so callers never touch a particular back
 * end. LiveManagerImpl implements it by forwarding to LiveSdk back ends registered by key.
 * Contexts, app setup, the error callback and RTC parameters go to every registered back end.
 * createRoom and joinRoom pick one back end from avLibVersion, and later calls go only to that
 * one. Register back ends first, then set contexts and parameters, then create or join a room.
 */
package com.cydetec.common.vr.rtc;

import android.content.Context;

import com.cydetec.common.vr.bean.RtcParam;

/**
 * 直播管理接口类
 */
public interface LiveManager {
    void registerSdk(String sdkKey, LiveSdk sdkInterface);

    void setUserVoiceVolumeCallback(int intervalMs, MessageCallback callback);

    void setErrorCallback(ErrorCallback errorCallback);

    void setNetworkQualityCallback(NetworkQualityCallback networkQualityCallback);

    void setTrtcStatisticsCallback(TrtcStatisticsCallback callback);

    void setAppContext(Context context);

    void initContext(Context appContext, Context vrContext);

    void initApp(Context context, int sdkAppId, int sdkBizId);

    void setRtcParam(RtcParam rtcParam);

    /**
     * avLibVersion only picks the back end in LiveManagerImpl: empty selects ILive, anything else
     * selects TRTC. It is not passed on to the LiveSdk.
     */
    void createRoom(String avLibVersion, String userId, int roomId, int businessId, String extraData, ErrorCallback errorCallback);

    void joinRoom(String avLibVersion, String userId, int roomId, int businessId, String extraData, ErrorCallback errorCallback);

    void quitRoom(ErrorCallback errorCallback);

    void getMicState(ErrorCallback errorCallback);

    void enableMic(boolean micOff, ErrorCallback errorCallback);

    void enableSpeaker(boolean loudSpeakOn, ErrorCallback errorCallback);

    String makeErrorMsg(int code);

    /**
     * With no back end selected, LiveManagerImpl reports idle and room inactive as true and
     * speaker mode as false.
     */
    boolean isIdleState();

    void onDestroy();

    void onResume();

    void onPause();

    boolean isSpeakerMode();

    boolean isRoomInactive();
}
