/*
 * Chooses between a built-in RTC bridge, an InnerTrtcDependency created in the constructor, and an
 * external bridge supplied by the caller, and forwards each RtcBridge call to one of them. Media
 * calls go to the target picked by rtcCode at call time: 1 selects the built-in bridge, any other
 * value the external one. Page, login, status, type and id-list calls always go to the external
 * bridge. The typed create and join methods set rtcCode before delegating, and quitRoom resets it
 * to 0 along with the stored error callback and context. When the external bridge is null, calls
 * routed to it are skipped and rtcMakeErrorMsg returns an empty string.
 */
package com.cydetec.common.vr.api.impl;

import android.app.Activity;
import android.content.Context;
import android.support.v4.util.ArrayMap;
import android.util.Log;

import com.cydetec.common.vr.logging.VrLog;
import com.cydetec.common.vr.webview.ErrorCallback;
import com.cydetec.common.vr.webview.LoadCallback;
import com.cydetec.common.vr.webview.RtcBridge;
import com.cydetec.common.vr.webview.StatusCallback;

import java.lang.ref.WeakReference;
import java.util.List;

/**
 * <p>
 * 根据 rtcCode 在内置 RTC 实现与外部实现之间切换的代理
 */
public class RtcDependencyProxy implements RtcBridge {
    /**
     * Held weakly; if the Context has been collected, create and join pass null to the target's
     * setGlobalCallback.
     */
    private WeakReference<Context> mContextRef;
    /**
     * Recorded by setGlobalCallback and read when an error arrives, not when the room is opened,
     * so replacing it later redirects errors from a room that is already open.
     */
    private ErrorCallback mRtcCallback;
    /**
     * Built-in bridge; never null, since the constructor creates it.
     */
    private RtcBridge mRtcDependency;

    /**
     * May be null; every use checks it first.
     */
    private RtcBridge mExternalDependency;

    /**
     * Selects the target in getTargetDependency; it starts at 0, so before any typed create or
     * join all media calls go to the external bridge.
     */
    private int rtcCode = 0;


    public RtcDependencyProxy(RtcBridge defaultDependency) {
        mExternalDependency = defaultDependency;
        mRtcDependency = new InnerTrtcDependency();
    }
    @Override
    public void rtcPause() {
        if (getTargetDependency() != null) {
            getTargetDependency().rtcPause();
        }
    }

    @Override
    public void rtcResume() {
        if (getTargetDependency() != null) {
            getTargetDependency().rtcResume();
        }
    }

    @Override
    public void rtcOnDestroy() {
        if (getTargetDependency() != null) {
            getTargetDependency().rtcOnDestroy();
        }
    }

    /**
     * Only records the callback and context; no bridge sees them until createRtcRoom or
     * joinRtcRoom passes them on.
     */
    @Override
    public void setGlobalCallback(Context context, ErrorCallback callback) {
        VrLog.d("setGlobalCallback core = %s", rtcCode);

        mRtcCallback = callback;
        mContextRef = new WeakReference<>(context);
    }

    @Override
    public String rtcMakeErrorMsg(int code) {
        VrLog.d("rtcMakeErrorMsg core = %s", rtcCode);

        if (getTargetDependency() != null) {
            return getTargetDependency().rtcMakeErrorMsg(code);
        }

        return "";
    }

    /**
     * Sets rtcCode first so createRtcRoom resolves the target with the new value; e.g. type 1
     * sends the room to InnerTrtcDependency, type 2 to the external bridge.
     */
    public void createRtcRoomWithType(int type, int version, String uid,
            int rid, String token, ErrorCallback callback) {

        rtcCode = type;

        VrLog.d("createRtcRoom vrrc = %s", rtcCode);

        createRtcRoom(version, uid, rid, token, callback);
    }

    @Override
    public void createRtcRoom(int version, String uid, int rid, String token,
            ErrorCallback callback) {

        VrLog.d("createRtcRoom version = %s uid = %s rid = %s", version, uid,
            rid);

        // Resolved once, so the global callback and the room call reach the same bridge.
        RtcBridge target = getTargetDependency();

        if (target != null) {
            // Before opening the room, installs a wrapper that forwards the target's errors to
            // mRtcCallback when one is set; errors arriving after quitRoom find it null and are
            // dropped.
            target.setGlobalCallback(mContextRef == null ? null : mContextRef.get(),
                new ErrorCallback() {
                    @Override
                    public void onError(String error) {
                        if (mRtcCallback != null) {
                            mRtcCallback.onError(error);
                        }
                    }
                });

            target.createRtcRoom(version, uid, rid, token, callback);
        }
    }

    /**
     * Same as createRtcRoomWithType but joins; rtcCode changes even when the resolved target is
     * null and the join is skipped.
     */
    public void joinRtcRoomWithType(int type, int version, String uid, int rid,
            String token, ErrorCallback callback) {
        VrLog.d("joinRtcRoom vrrtc = %s", type);

        rtcCode = type;

        joinRtcRoom(version, uid, rid, token, callback);
    }

    @Override
    public void joinRtcRoom(int version, String uid, int rid, String token,
            ErrorCallback callback) {

        VrLog.d("joinRtcRoom version = %s uid = %s rid = %s", version, uid,
            rid);

        RtcBridge target = getTargetDependency();

        if (target != null) {
            target.setGlobalCallback(mContextRef == null ? null : mContextRef.get(),
                new ErrorCallback() {
                    @Override
                    public void onError(String error) {
                        if (mRtcCallback != null) {
                            mRtcCallback.onError(error);
                        }
                    }
                });

            target.joinRtcRoom(version, uid, rid, token, callback);
        }
    }

    @Override
    public void getMicState(ErrorCallback callback) {
        if (getTargetDependency() != null) {
            getTargetDependency().getMicState(callback);
        }
    }

    @Override
    public void enableMic(boolean isMute, ErrorCallback callback) {
        if (getTargetDependency() != null) {
            getTargetDependency().enableMic(isMute, callback);
        }
    }

    /**
     * Forwards to the current target, then resets routing and drops the stored callback and
     * context; later media calls go to the external bridge until a typed create or join sets
     * another code.
     */
    @Override
    public void quitRoom(ErrorCallback callback) {
        if (getTargetDependency() != null) {
            getTargetDependency().quitRoom(callback);
        }

        rtcCode = 0;
        mRtcCallback = null;
        mContextRef = null;
    }

    /**
     * Type, page, login, status and id-list calls ignore rtcCode and reach only the external
     * bridge.
     */
    @Override
    public void setType(int type) {
        if (mExternalDependency != null) {
            mExternalDependency.setType(type);
        }
    }

    @Override
    public void openUrl(Activity context, String url, String decorate_id, String ucode,
        String token, boolean isBeforePay) {
        if (mExternalDependency != null) {
            mExternalDependency.openUrl(context, url, decorate_id, ucode, token,
                isBeforePay);
        }
    }

    @Override
    public void openUrlWithTicket(Activity context, String url, String decorate_id, String ucode,
        String ticket, boolean isBeforePay) {

        if (mExternalDependency != null) {
            mExternalDependency.openUrlWithTicket(context, url, decorate_id, ucode, ticket,
                    isBeforePay);
        }
    }

    @Override
    public void openContent(Activity context, String decorate_id, String content_id) {
        if (mExternalDependency != null) {
            mExternalDependency.openContent(context, decorate_id, content_id);
        }
    }

    @Override
    public void requestLogin(Activity context, String decorate_id, int type) {
        // A null Activity is logged under the vr_error tag and the request is not forwarded, even
        // when an external bridge exists.
        if (context == null) {
            Log.e("vr_error", "requestLogin activity is null");
            return;
        }
        if (mExternalDependency != null) {
            mExternalDependency.requestLogin(context, decorate_id, type);
        }
    }

    @Override
    public void registerStatusCallbacks(ArrayMap<String, StatusCallback> callbacks) {
        if (mExternalDependency != null) {
            mExternalDependency.registerStatusCallbacks(callbacks);
        }
    }

    @Override
    public void unregisterStatusCallbacks(ArrayMap<String, StatusCallback> callbacks) {
        if (mExternalDependency != null) {
            mExternalDependency.unregisterStatusCallbacks(callbacks);
        }
    }

    @Override
    public void setIdList(List<String> decorate_ids) {
        if (mExternalDependency != null) {
            mExternalDependency.setIdList(decorate_ids);
        }
    }

    @Override
    public void setUserVoiceVolume(Activity context, int interval, LoadCallback callback) {
        if (getTargetDependency() != null) {
            getTargetDependency().setUserVoiceVolume(context, interval, callback);
        }
    }

    /**
     * Returns null only when rtcCode is not 1 and no external bridge was given, which is why every
     * caller checks the result. Each call logs the current code.
     */
    private RtcBridge getTargetDependency() {

        VrLog.d("getTarget core = %s", rtcCode);
        // 1 表示使用内置 RTC 实现
        if (rtcCode == 1) {
            return mRtcDependency;
        }

        return mExternalDependency;
    }
}
