/*
 * Implements RtcBridge by forwarding each media call to the LiveManagerImpl singleton: pause,
 * resume, destroy, room create and join, mic state and enable, quitting and voice-volume
 * reporting. Each error callback it hands to LiveManagerImpl goes through notifyError, which
 * adapts the rtc package's ErrorCallback to the webview ErrorCallback that the bridge exposes,
 * logging first and dropping the error when no callback was given. Every forwarding method logs
 * its arguments through VrLog. The page, login, status-callback, type and id-list methods have
 * empty bodies.
 */
package com.cydetec.common.vr.api.impl;

import android.app.Activity;
import android.content.Context;
import android.support.v4.util.ArrayMap;

import com.cydetec.common.vr.logging.VrLog;
import com.cydetec.common.vr.rtc.LiveManagerImpl;
import com.cydetec.common.vr.rtc.MessageCallback;
import com.cydetec.common.vr.webview.ErrorCallback;
import com.cydetec.common.vr.webview.LoadCallback;
import com.cydetec.common.vr.webview.RtcBridge;
import com.cydetec.common.vr.webview.StatusCallback;

import java.util.List;

/**
 * 内置 RTC 实现，转发给 LiveManagerImpl
 */
public class InnerTrtcDependency implements RtcBridge {
    private static final String TAG = "InnerTrtcDependency";
    /**
     * Room type passed to LiveManagerImpl.createRoom and joinRoom, so every room this class opens
     * or joins uses it.
     */
    private static final int TYPE_RTC = 1;

    @Override
    public void rtcPause() {
        VrLog.d("rtcPause");
        LiveManagerImpl.getInstance().onPause();
    }

    @Override
    public void rtcResume() {
        VrLog.d("resume");
        LiveManagerImpl.getInstance().onResume();
    }

    @Override
    public void rtcOnDestroy() {
        VrLog.d("rtcOnDestory ");
        LiveManagerImpl.getInstance().onDestroy();
    }

    /**
     * Ignores the Context and installs an adapter as LiveManagerImpl's error callback, which
     * forwards through notifyError to the given callback.
     */
    @Override
    public void setGlobalCallback(Context context, final ErrorCallback callback) {
        VrLog.d("setGlobalCallback");
        LiveManagerImpl.getInstance()
            .setErrorCallback(new com.cydetec.common.vr.rtc.ErrorCallback() {
                @Override
                public void onError(String error) {
                    notifyError(error, callback);
                }
            });
    }

    @Override
    public String rtcMakeErrorMsg(int code) {

        String msg = LiveManagerImpl.getInstance().makeErrorMsg(code);

        VrLog.d("rtcMakeErrorMsg code = %s msg = %s", code, msg);

        return msg;
    }

    /**
     * The int version is sent as its decimal string, e.g. version 3 becomes "3"; rid stays an int
     * and the token passes unchanged.
     */
    @Override
    public void createRtcRoom(int version, String uid, int rid, String token,
        final ErrorCallback callback) {
        VrLog.d("createRtcRoom version = %s uid = %s rid = %s", version, uid,
            rid);

        LiveManagerImpl.getInstance()
            .createRoom(String.valueOf(version), uid, rid, TYPE_RTC, token,
                new com.cydetec.common.vr.rtc.ErrorCallback() {
                    @Override
                    public void onError(String error) {
                        notifyError(error, callback);
                    }
                });
    }

    /**
     * Same argument mapping as createRtcRoom, including TYPE_RTC, but it calls joinRoom.
     */
    @Override
    public void joinRtcRoom(int version, String uid, int rid, String token,
        final ErrorCallback callback) {
        VrLog.d("joinRtcRoom version = %s uid = %s rid = %s", version, uid,
            rid);

        LiveManagerImpl.getInstance()
            .joinRoom(String.valueOf(version), uid, rid, TYPE_RTC, token,
                new com.cydetec.common.vr.rtc.ErrorCallback() {
                    @Override
                    public void onError(String error) {
                        notifyError(error, callback);
                    }
                });
    }

    @Override
    public void getMicState(final ErrorCallback callback) {
        VrLog.d("getMicState ");
        LiveManagerImpl.getInstance()
            .getMicState(new com.cydetec.common.vr.rtc.ErrorCallback() {
                @Override
                public void onError(String error) {
                    notifyError(error, callback);
                }
            });
    }

    /**
     * isMute is passed to LiveManagerImpl.enableMic unchanged.
     */
    @Override
    public void enableMic(boolean isMute, final ErrorCallback callback) {
        VrLog.d("enableMic enable = %s", isMute);

        LiveManagerImpl.getInstance()
            .enableMic(isMute, new com.cydetec.common.vr.rtc.ErrorCallback() {
                @Override
                public void onError(String error) {
                    notifyError(error, callback);
                }
            });
    }

    @Override
    public void quitRoom(final ErrorCallback callback) {
        VrLog.d("quitRoom ");

        LiveManagerImpl.getInstance()
            .quitRoom(new com.cydetec.common.vr.rtc.ErrorCallback() {
                @Override
                public void onError(String error) {
                    notifyError(error, callback);
                }
            });
    }

    /**
     * Registers a volume listener with LiveManagerImpl at the given interval; each message string
     * is logged and handed to callback.onLoaded as it is. The Activity is not used.
     */
    @Override
    public void setUserVoiceVolume(Activity context, int interval, final LoadCallback callback) {
        VrLog.d("setUserVoiceVolume intervalMs = %s", interval);

        LiveManagerImpl.getInstance()
            .setUserVoiceVolumeCallback(interval, new MessageCallback() {
                @Override
                public void onMessage(String vlumes) {
                    VrLog.d("onUserVoiceVolume vlumes = %s", vlumes);
                    callback.onLoaded(vlumes);
                }
            });
    }

    /**
     * Shared adapter body: logs the error text, then forwards it only when a callback exists, so
     * with a null callback the error is only logged.
     */
    private void notifyError(String error, ErrorCallback callback) {
        VrLog.d("onError error = %s", error);

        if (callback != null) {
            callback.onError(error);
        }
    }

    /**
     * Left empty here; RtcDependencyProxy routes openUrl and the other page, login, status, type
     * and id-list calls to its external dependency regardless of rtcCode.
     */
    @Override
    public void openUrl(Activity context, String url, String decorate_id, String ucode,
        String token, boolean isBeforePay) {

    }

    @Override
    public void openUrlWithTicket(Activity context, String url, String decorate_id, String ucode,
        String ticket, boolean isBeforePay) {

    }

    @Override
    public void openContent(Activity context, String decorate_id, String content_id) {

    }

    @Override
    public void requestLogin(Activity context, String decorate_id, int type) {

    }

    @Override
    public void registerStatusCallbacks(ArrayMap<String, StatusCallback> callbacks) {

    }

    @Override
    public void unregisterStatusCallbacks(ArrayMap<String, StatusCallback> callbacks) {

    }

    @Override
    public void setType(int type) {

    }

    @Override
    public void setIdList(List<String> decorate_ids) {

    }
}
