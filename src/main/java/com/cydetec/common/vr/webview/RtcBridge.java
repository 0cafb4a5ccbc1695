package com.cydetec.common.vr.webview;

import android.app.Activity;
import android.content.Context;
import android.support.v4.util.ArrayMap;

import java.util.List;

/**
 * The host's RTC callbacks (also reached as the web view listener): implemented by the host, by
 * RtcDependencyProxy, which routes each call to the host or to the built-in TRTC implementation, and
 * by InnerTrtcDependency. The ErrorCallback slots also carry success results.
 */
public interface RtcBridge {

    void rtcPause();

    void rtcResume();

    void rtcOnDestroy();

    void setGlobalCallback(Context context, ErrorCallback callback);

    String rtcMakeErrorMsg(int code);

    void createRtcRoom(int version, String uid, int rid, String token, ErrorCallback callback);

    void joinRtcRoom(int version, String uid, int rid, String token, ErrorCallback callback);

    void getMicState(ErrorCallback callback);

    void enableMic(boolean isMute, ErrorCallback callback);

    void quitRoom(ErrorCallback callback);

    void setType(int type);

    void openUrl(Activity context, String url, String decorate_id, String ucode, String token, boolean isBeforePay);

    void openUrlWithTicket(Activity context, String url, String decorate_id, String ucode, String ticket, boolean isBeforePay);

    void openContent(Activity context, String decorate_id, String content_id);

    void requestLogin(Activity context, String decorate_id, int type);

    void registerStatusCallbacks(ArrayMap<String, StatusCallback> callbacks);

    void unregisterStatusCallbacks(ArrayMap<String, StatusCallback> callbacks);

    void setIdList(List<String> decorate_ids);

    void setUserVoiceVolume(Activity context, int interval, LoadCallback callback);
}
