/*
 * Drives one voice room session on the TRTC SDK for the VR module through a single shared
 * instance. A create or join call builds the TRTC cloud on first use, fetches a user signature
 * over HTTP, then enters the room. Room events go to the page's callbacks, to ReportHelper and to
 * VrEngineFacade. The LiveState field orders the flow: Idle, Initing, then Inited after setup;
 * Entering while signing and entering; Establish after an accepted entry; quitRoom returns to
 * Inited and onDestroy to Idle. Rooms that RoomStatus marks as reused and connected skip both the
 * signature request and the real exit. Volume samples go to RtcDigManager either on each volume
 * callback or on a Handler tick.
 */
package com.cydetec.common.vr.trtc;

import android.content.Context;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.text.TextUtils;
import android.widget.Toast;

import com.cydetec.common.vr.base.VrSdk;
import com.cydetec.common.vr.bean.RtcParam;
import com.cydetec.common.vr.engine.VrEngineFacade;
import com.cydetec.common.vr.error.VrErrorReporter;
import com.cydetec.common.vr.logging.VrLog;
import com.cydetec.common.vr.rtc.ErrorCallback;
import com.cydetec.common.vr.rtc.ErrorJsonHelper;
import com.cydetec.common.vr.rtc.ErrorMsgBean;
import com.cydetec.common.vr.rtc.LiveSdk;
import com.cydetec.common.vr.rtc.Logger;
import com.cydetec.common.vr.rtc.MessageCallback;
import com.cydetec.common.vr.rtc.NetworkQualityCallback;
import com.cydetec.common.vr.rtc.RoomStatus;
import com.cydetec.common.vr.rtc.RtcCodes;
import com.cydetec.common.vr.rtc.TimeCostStstatisticsBean;
import com.cydetec.common.vr.rtc.TrimOnAddCompositeSubscription;
import com.cydetec.common.vr.rtc.TrtcStatisticsCallback;
import com.cydetec.common.vr.rtc.net.RtcNetManager;
import com.cydetec.common.vr.rtc.net.RtcSignUtil;
import com.cydetec.common.vr.rtc.net.response.SignResponse;
import com.cydetec.common.vr.rtc.report.ReportHelper;
import com.cydetec.common.vr.trtc.report.RtcDigManager;
import com.cydetec.sdk.trtc.AbTestConfig;
import com.cydetec.common.vr.util.StaticDataHelper;
import com.tencent.trtc.TRTCCloud;
import com.tencent.trtc.TRTCCloudDef;
import com.tencent.trtc.TRTCCloudListener;
import com.tencent.trtc.TRTCStatistics;

import java.util.ArrayList;

import okhttp3.FormBody;

import org.json.JSONException;
import org.json.JSONObject;

import rx.android.schedulers.AndroidSchedulers;
import rx.functions.Action1;
import rx.schedulers.Schedulers;

public class TRtcSdkManager implements LiveSdk {
    /**
     * Action names passed to reportStateError, so a report shows which step found the state wrong.
     */
    private static final String ROOM_ENTERED_ACTION = "roomEntered";
    private static final String DO_ENTER_ACTION = "doEnter";
    private static final String INIT_ACTION = "init";
    private static final String VR_BIZ_TYPE = "vr";

    private static final String TAG = "TRtcSdkManager";
    /**
     * volatile makes the double-checked locking in getInstance publish a fully built instance to
     * other threads.
     */
    private static volatile TRtcSdkManager instance;
    /**
     * Default app id used until a signature response supplies its own app_id in
     * requestSignAndEnter.
     */
    private static final int DEFAULT_SDK_APP_ID = 1400240464;
    private static final int DEFAULT_BUSINESS_ID = 1;
    /**
     * Key and value names for the JSON that enterRoom sends to the SDK as businessInfo.
     */
    private static final String UC_PARAMS_KEY = "Str_uc_params";
    private static final String PURE_AUDIO_PUSH_MOD_KEY = "pure_audio_push_mod";
    private TRTCCloud trtcCloud;
    private TRTCCloudListener trtcListener;
    /**
     * Every public room call checks or moves this state; create and join are accepted only from
     * eLiveInited.
     */
    private LiveState currentStatus = LiveState.eLiveIdle;
    /**
     * globalCallback receives room events and errors as JSON through onError, and is cleared by a
     * fatal SDK error or by onDestroy. enterRoomCallback is one-shot: it holds the pending create
     * or join caller and is nulled once answered.
     */
    private ErrorCallback globalCallback;
    private ErrorCallback enterRoomCallback;
    /**
     * mContext is handed to TRTCCloud and the toast; mAppContext goes to reporting and volume
     * uploads.
     */
    private Context mContext;
    private Context mAppContext;
    private RtcParam rtcImParam;
    /**
     * Chooses the result code: sub code 1 or 4 on success, 3 or 6 on failure, for create or join.
     */
    private boolean isCreateRoom;
    private TRTCCloudDef.TRTCParams trtcParams;
    /**
     * Read by getMicState and sent with each volume upload; it is not read back from the SDK.
     */
    private boolean micEnabled;
    private MessageCallback volumeCallback;
    private NetworkQualityCallback networkQualityCallback;
    private TrtcStatisticsCallback statisticsCallback;
    /**
     * Identifier from the last signature response, used as the first mix user in
     * setMixTranscodingForUser.
     */
    private String sdkIdentifier;
    /**
     * Set by create and join, and reset to 0 by quitRoom and by every sign failure path; volume
     * uploads carry it.
     */
    private int businessId = 0;
    private int sdkAppId = DEFAULT_SDK_APP_ID;
    private int sdkBizId = 23399;
    /**
     * Evaluation interval in ms; setUserVoiceVolumeCallback sets it, and enterRoom may raise it
     * when only volume sampling is on.
     */
    private int volumeCallbackInterval = 300;
    private String userId;
    /**
     * Static, so the last setRtcParam call wins for every user of the class.
     */
    private static boolean isDebug = true;
    /**
     * Tracks the route chosen here or reported by onAudioRouteChanged, so isSpeakerMode needs no
     * SDK call; quitRoom resets it to speaker.
     */
    private int audioRoute = TRTCCloudDef.TRTC_AUDIO_ROUTE_SPEAKER;
    private int roomId;
    /**
     * Entry start in ms, used for enter cost; 0 while no entry is pending.
     */
    private long enterStartTime = 0;
    private TimeCostStstatisticsBean timeCostStatistics;
    /**
     * Holds the in-flight signature request; replaced on each accepted create or join and
     * unsubscribed by quitRoom.
     */
    private TrimOnAddCompositeSubscription subscriptions;
    // 音浪回调
    private int volumeDigIntervalTime;
    private boolean volumeDigEnabled;
    /**
     * Keeps volumeDigTick from running again while it is already running.
     */
    private boolean volumeDigRunning;
    /**
     * Newest volume sample. Uploading it sets it to null, so each sample is sent at most once.
     */
    private UserVoiceVolumeBean lastVoiceVolume;
    /**
     * True when the sampling interval is longer than the SDK callback interval; uploads then wait
     * for the Handler tick instead of each callback.
     */
    private boolean needVolumeDigCallback;

    // 保证有序执行 不会出现同时的调用
    private Handler handler = new VolumeHandler();

    /**
     * Static ids for mix transcoding, overwritten by each successful signature parse and read by
     * setMixTranscodingForUser.
     */
    private static int byPassAppId = 1254236265;
    private static int byPassBizId = 17403;

    /**
     * Static nested class, so it holds no reference to the manager and reaches it through
     * instance; only message 1 is handled.
     */
    private static class VolumeHandler extends Handler {
        @Override
        public void handleMessage(Message msg) {
            if (msg.what == 1) {
                // instance is set here because this handler is a field of that instance.
                instance.volumeDigTick();
            }
        }
    }

    /**
     * Order matters: error replies send the ordinal, e.g. eLiveEntering as "3".
     */
    enum LiveState {
        eLiveIdle,
        eLiveIniting,
        eLiveInited,
        eLiveEntering,
        eLiveEstablish,
        eLiveEnd
    }

    private TRtcSdkManager() {
    }

    /**
     * Double-checked locking: the lock is taken only while instance is still null.
     */
    public static TRtcSdkManager getInstance() {
        if (instance == null) {
            synchronized (TRtcSdkManager.class) {
                if (instance == null) {
                    instance = new TRtcSdkManager();
                }
            }
        }
        return instance;
    }

    @Override
    public void setAppContext(Context context) {
        // Uses the same default ids as initContext, and keeps the application context of the given
        // one.
        initApp(context, DEFAULT_SDK_APP_ID, 23399);
    }

    @Override
    public void initContext(Context pluginContext, Context appContext) {
        Logger.logTrace(TAG, "initAppWithPluginContext...");
        mContext = pluginContext;
        mAppContext = appContext;
        sdkAppId = DEFAULT_SDK_APP_ID;
        sdkBizId = 23399;
    }

    @Override
    public void initApp(Context context, int sdkAppId, int sdkBizId) {
        Logger.logTrace(TAG, "initAPP...");
        // context must be non-null; its application context is stored in both fields.
        mContext = context.getApplicationContext();
        mAppContext = mContext;
        this.sdkAppId = sdkAppId;
        this.sdkBizId = sdkBizId;
    }

    /**
     * Worked cases: "500" sets 500 and turns sampling on; "abc" falls back to
     * volumeCallbackInterval, e.g. 300, and stays on; "0" turns it off. An empty value turns it
     * off but leaves volumeDigIntervalTime at its previous value, which enterRoom still compares.
     */
    private void readVolumeDigConfig() {
        String digInterval = AbTestConfig.getTimeInterval();
        if (!TextUtils.isEmpty(digInterval)) {
            try {
                volumeDigIntervalTime = Integer.parseInt(digInterval);
                Logger.logTrace(TAG, "volumeDigIntervalTime:" + volumeDigIntervalTime);
            } catch (Exception ex) {
                volumeDigIntervalTime = volumeCallbackInterval;
            }
            volumeDigEnabled = volumeDigIntervalTime > 0;
            Logger.logTrace(TAG, "volumeDigOpen:" + volumeDigEnabled);
        } else {
            volumeDigEnabled = false;
            Logger.logTrace(TAG, "volumeDigOpen:" + false);
        }
    }

    @Override
    public void setRtcParam(RtcParam rtcParam) {
        // rtcParam must be non-null. isDebug is static and is shared by all callers.
        isDebug = rtcParam.isDebugEnv;
        Logger.logTrace(TAG, "setRtcIMParam...");
        this.rtcImParam = rtcParam;
    }

    @Override
    public void setErrorCallback(ErrorCallback callback) {
        Logger.logTrace(TAG, "setGlobalCallback...");
        this.globalCallback = callback;
    }

    /**
     * Acts only from eLiveIdle with a context set; otherwise it does nothing, and the caller's
     * eLiveInited check decides. On success it starts RtcNetManager, builds the listener, attaches
     * it to the shared TRTCCloud and ends at eLiveInited.
     */
    private void initTrtcCloud() {
        if (currentStatus == LiveState.eLiveIdle && mContext != null) {
            currentStatus = LiveState.eLiveIniting;
            Logger.logTrace(TAG, "_init set mCurrentStatus eLiveIniting");
            RtcNetManager.getInstance().init(mContext, rtcImParam);
            trtcListener = new TRTCCloudListener() {
                @Override
                public void onError(int errCode, String errMsg, Bundle extraInfo) {
                    Logger.logMessage(TAG, "onError: errCode = " + errCode + ";errMsg = " + errMsg);
                    try {
                        VrErrorReporter.create("VrCopyRtcSoError").setDescription("trtc onError")
                                .setCustomJson(new JSONObject()
                                        .put("errCode", errCode)
                                        .put("errMsg", errMsg)
                                        .put("roomId", roomId)
                                        .put("uid", userId)
                                ).setThrowable(new Throwable()).upload();
                    } catch (Exception ex) {
                        ex.printStackTrace();
                    }
                    // Leaves eLiveEstablish first, so onDestroy, reached through quitRoom's
                    // callback, does not quit a second time.
                    currentStatus = LiveState.eLiveInited;
                    if (enterRoomCallback != null) {
                        // Example: entry started at 10000 ms and the error came at 10800 ms, so
                        // the cost is 800.
                        long cost = System.currentTimeMillis() - enterStartTime;
                        if (timeCostStatistics != null) {
                            timeCostStatistics.enterCostTime = cost;
                        }
                        UniformCallbackBean callbackBean = newUniformCallback(RtcCodes.SUB_CODE_6);
                        callbackBean.errorJson = new ErrorMsgBean(String.valueOf(RtcCodes.ERROR_CODE_54), String.valueOf(errCode), errMsg);
                        if (timeCostStatistics != null) {
                            callbackBean.setTimeCostStstatistics(timeCostStatistics);
                        }
                        ReportHelper.reportSdkEvent(mAppContext, "onError", userId, roomId, errCode, errMsg, cost);
                        enterRoomCallback.onError(ErrorJsonHelper.toJson(callbackBean));
                        // Cleared before quitAndDestroy so no later event can answer this caller
                        // again.
                        enterRoomCallback = null;
                        timeCostStatistics = null;
                        enterStartTime = 0;
                        // Runs quitRoom, then onDestroy from its callback, leaving state eLiveIdle
                        // and trtcCloud null.
                        quitAndDestroy();
                        return;
                    } else {
                        Logger.logTrace(TAG, "set mCurrentStatus eLiveInited");
                        ReportHelper.reportSdkEvent(mAppContext, "onError", userId, roomId, errCode, errMsg, -1L);
                    }
                    if (globalCallback != null) {
                        UniformCallbackBean callbackBean = newUniformCallback(RtcCodes.SUB_CODE_6);
                        callbackBean.errorJson = new ErrorMsgBean(String.valueOf(RtcCodes.ERROR_CODE_54), String.valueOf(errCode), errMsg);
                        globalCallback.onError(ErrorJsonHelper.toJson(callbackBean));
                    }
                    // Cleared even when it was already null; after this, events reach no page
                    // until setErrorCallback is called again.
                    globalCallback = null;
                    VrEngineFacade.getInstance().onError(errCode, errMsg, extraInfo);
                    quitAndDestroy();
                }

                @Override
                public void onWarning(int warningCode, String warningMsg, Bundle extraInfo) {
                    // Warnings do not change state; they reach the page as code 200 through
                    // onError.
                    Logger.logEvent(TAG, "onWarning: warningCode = " + warningCode + "; warningMsg = " + warningMsg);

                    if (globalCallback != null) {
                        UniformCallbackBean callbackBean = newUniformCallback(200);
                        callbackBean.info = new TRtcInfoBean(warningCode, warningMsg);
                        globalCallback.onError(ErrorJsonHelper.toJson(callbackBean));
                    }
                    ReportHelper.reportSdkEvent(mAppContext, "warning", userId, roomId, warningCode, warningMsg);
                    VrEngineFacade.getInstance().onWarning(warningCode, warningMsg, extraInfo);
                }

                @Override
                public void onEnterRoom(long l) {
                    onEnterRoomResult(l);

                }

                @Override
                public void onExitRoom(int i) {
                    // Clears the connected flag only once the SDK confirms the exit; quitRoom also
                    // clears it when it exits.
                    Logger.logTrace(TAG, "onExitRoom:" + i);
                    // 仅在真正退出房间后置位
                    RoomStatus.setRoomStatus(String.valueOf(roomId), false);
                }

                @Override
                public void onSwitchRole(int errCode, String errMsg) {
                    super.onSwitchRole(errCode, errMsg);
                    VrEngineFacade.getInstance().onSwitchRole(errCode, errMsg);
                }

                @Override
                public void onConnectOtherRoom(String userID, int errCode, String errMsg) {
                    super.onConnectOtherRoom(userID, errCode, errMsg);
                    VrEngineFacade.getInstance().onConnectOtherRoom(userID, errCode, errMsg);
                }

                @Override
                public void onDisConnectOtherRoom(int errCode, String errMsg) {
                    super.onDisConnectOtherRoom(errCode, errMsg);
                    VrEngineFacade.getInstance().onDisConnectOtherRoom(errCode, errMsg);
                }

                @Override
                public void onUserEnter(String userID) {
                    Logger.logTrace(TAG, "onUserEnter:" + userID);
                    // Each arriving user replaces the mix layout with the local identifier plus
                    // that one user.
                    setMixTranscodingForUser(userID);
                }

                @Override
                public void onUserExit(String userID, int reason) {
                    Logger.logTrace(TAG, "onUserExit: userId = " + userID + ";reason = " + reason);
                }

                @Override
                public void onRemoteUserEnterRoom(String userID) {
                    Logger.logTrace(TAG, "onRemoteUserEnterRoom:" + userID);
                    if (globalCallback != null) {
                        // Room events reuse onError as the carrier: code 101 goes to the page and
                        // the same 101 to reportRoomEvent.
                        UniformCallbackBean callbackBean = newUniformCallback(101);
                        callbackBean.info = new TRtcInfoBean(userID);
                        globalCallback.onError(ErrorJsonHelper.toJson(callbackBean));
                    }

                    ReportHelper.reportRoomEvent(mAppContext, userId, roomId, 101, null, userID);
                    VrEngineFacade.getInstance().onRemoteUserEnterRoom(userID);

                }

                @Override
                public void onRemoteUserLeaveRoom(String userID, int reason) {
                    Logger.logTrace(TAG, "onRemoteUserLeaveRoom:" + userID);
                    if (globalCallback != null) {
                        UniformCallbackBean callbackBean = newUniformCallback(102);
                        TRtcInfoBean rtcInfoBean = new TRtcInfoBean(userID);
                        // The SDK's leave reason travels in status and, as text, in the report.
                        rtcInfoBean.status = reason;
                        callbackBean.info = rtcInfoBean;

                        globalCallback.onError(ErrorJsonHelper.toJson(callbackBean));
                    }
                    ReportHelper.reportRoomEvent(mAppContext, userId, roomId, 102,
                            null, userID, null, null, String.valueOf(reason), null);
                    VrEngineFacade.getInstance().onRemoteUserLeaveRoom(userID, reason);

                }

                @Override
                public void onUserAudioAvailable(String userID, boolean available) {

                    Logger.logTrace(TAG, "onUserAudioAvailable: userId = " + userID + ";available = " + available);
                    if (globalCallback != null) {
                        UniformCallbackBean callbackBean = newUniformCallback(103);
                        // available becomes status 1 or 0 in the page event and "1" or "0" in the
                        // report.
                        callbackBean.info = new TRtcInfoBean(available ? 1 : 0, null, userID);

                        globalCallback.onError(ErrorJsonHelper.toJson(callbackBean));
                    }
                    ReportHelper.reportRoomEvent(mAppContext, userId, roomId, 103,
                            null, userID, null, null, null, available ? "1" : "0");
                    VrEngineFacade.getInstance().onUserAudioAvailable(userID, available);
                }

                @Override
                public void onUserVideoAvailable(String userID, boolean available) {
                    super.onUserVideoAvailable(userID, available);
                    VrEngineFacade.getInstance().onUserVideoAvailable(userID, available);
                }

                @Override
                public void onFirstVideoFrame(String userID, int streamType, int width, int height) {
                    super.onFirstVideoFrame(userID, streamType, width, height);
                    VrEngineFacade.getInstance().onFirstVideoFrame(userID, streamType, width, height);
                }

                @Override
                public void onUserSubStreamAvailable(String userID, boolean available) {
                    super.onUserSubStreamAvailable(userID, available);
                    VrEngineFacade.getInstance().onUserSubStreamAvailable(userID, available);
                }

                @Override
                public void onSendFirstLocalAudioFrame() {
                    Logger.logTrace(TAG, "onSendFirstLocalAudioFrame");
                    if (globalCallback != null) {
                        UniformCallbackBean callbackBean = newUniformCallback(105);
                        globalCallback.onError(ErrorJsonHelper.toJson(callbackBean));
                    }
                    ReportHelper.reportRoomEvent(mAppContext, userId, roomId, 105, null, null);
                    VrEngineFacade.getInstance().onSendFirstLocalAudioFrame();

                }

                @Override
                public void onSendFirstLocalVideoFrame(int streamType) {
                    super.onSendFirstLocalVideoFrame(streamType);
                    VrEngineFacade.getInstance().onSendFirstLocalVideoFrame(streamType);
                }

                // 远程的 audioFrame
                @Override
                public void onFirstAudioFrame(String userID) {
                    Logger.logTrace(TAG, "onFirstAudioFrame");
                    if (globalCallback != null) {
                        UniformCallbackBean callbackBean = newUniformCallback(104);
                        globalCallback.onError(ErrorJsonHelper.toJson(callbackBean));
                    }
                    ReportHelper.reportRoomEvent(mAppContext, userId, roomId, 104, null, userID);
                    VrEngineFacade.getInstance().onFirstAudioFrame(userID);

                }

                @Override
                public void onUserVoiceVolume(ArrayList<TRTCCloudDef.TRTCVolumeInfo> trtcVolumeInfos, int volumeSum) {
                    Logger.logFatal(TAG, "onUserVoiceVolume:" + volumeSum);
                    if (volumeCallback != null) {
                        // The page callback gets a fresh bean on every SDK callback, whatever the
                        // upload path.
                        volumeCallback.onMessage(ErrorJsonHelper.toJson(new UserVoiceVolumeBean(trtcVolumeInfos, volumeSum)));
                    }
                    // Replaces any sample not yet uploaded, so the tick path uploads only the
                    // newest one.
                    lastVoiceVolume = new UserVoiceVolumeBean(trtcVolumeInfos, volumeSum);
                    if (!needVolumeDigCallback) {
                        // On the direct path each callback uploads; uploadVolumeRecord itself does
                        // nothing while sampling is off.
                        uploadVolumeRecord();
                    }
                    VrEngineFacade.getInstance().onUserVoiceVolume(trtcVolumeInfos, volumeSum);
                }

                @Override
                public void onNetworkQuality(TRTCCloudDef.TRTCQuality trtcQuality, ArrayList<TRTCCloudDef.TRTCQuality> arrayList) {
                    if (networkQualityCallback != null) {
                        QualityInfo qualityInfos = new QualityInfo(trtcQuality, arrayList);
                        networkQualityCallback.onQualityChanged(ErrorJsonHelper.toJson(qualityInfos));
                    }
                    VrEngineFacade.getInstance().onNetworkQuality(trtcQuality, arrayList);
                }

                @Override
                public void onStatistics(TRTCStatistics trtcStatistics) {
                    if (statisticsCallback != null) {
                        statisticsCallback.onStatistics(ErrorJsonHelper.toJson(trtcStatistics));
                    }
                    VrEngineFacade.getInstance().onStatistics(trtcStatistics);
                }

                @Override
                public void onConnectionLost() {
                    Logger.logTrace(TAG, "onConnectionLost");
                    if (globalCallback != null) {
                        UniformCallbackBean callbackBean = newUniformCallback(106);
                        globalCallback.onError(ErrorJsonHelper.toJson(callbackBean));
                    }
                    ReportHelper.reportRoomEvent(mAppContext, userId, roomId, 106, null, null);
                    VrEngineFacade.getInstance().onConnectionLost();
                }

                @Override
                public void onTryToReconnect() {
                    Logger.logTrace(TAG, "onTryToReconnect");
                    if (globalCallback != null) {
                        UniformCallbackBean callbackBean = newUniformCallback(107);
                        globalCallback.onError(ErrorJsonHelper.toJson(callbackBean));
                    }
                    ReportHelper.reportRoomEvent(mAppContext, userId, roomId, 107, null, null);
                    VrEngineFacade.getInstance().onTryToReconnect();
                }

                @Override
                public void onConnectionRecovery() {
                    Logger.logTrace(TAG, "onConnectionRecovery");
                    if (globalCallback != null) {
                        UniformCallbackBean callbackBean = newUniformCallback(108);
                        globalCallback.onError(ErrorJsonHelper.toJson(callbackBean));
                    }
                    ReportHelper.reportRoomEvent(mAppContext, userId, roomId, 108, null, null);
                    VrEngineFacade.getInstance().onConnectionRecovery();
                }

                @Override
                public void onCameraDidReady() {
                    super.onCameraDidReady();
                    VrEngineFacade.getInstance().onCameraDidReady();
                }

                @Override
                public void onMicDidReady() {
                    Logger.logTrace(TAG, "onMicDidReady");
                    if (globalCallback != null) {
                        UniformCallbackBean callbackBean = newUniformCallback(100);
                        globalCallback.onError(ErrorJsonHelper.toJson(callbackBean));
                    }
                    ReportHelper.reportRoomEvent(mAppContext, userId, roomId, 100, null, null);
                    VrEngineFacade.getInstance().onMicDidReady();
                }

                @Override
                public void onAudioRouteChanged(int newRouter, int oldRoute) {

                    Logger.logTrace(TAG, "newRouter = " + newRouter + ";oldRoute = " + oldRoute);
                    // Stored before the page is told, so isSpeakerMode already matches when the
                    // page reacts.
                    audioRoute = newRouter;

                    if (globalCallback != null) {
                        UniformCallbackBean callbackBean = newUniformCallback(109);
                        TRtcInfoBean rtcInfoBean = new TRtcInfoBean();
                        rtcInfoBean.fromRoute = oldRoute;
                        rtcInfoBean.toRoute = newRouter;
                        callbackBean.info = rtcInfoBean;

                        globalCallback.onError(ErrorJsonHelper.toJson(callbackBean));
                    }
                    ReportHelper.reportRoomEvent(mAppContext, userId, roomId, 109,
                            null, null, String.valueOf(oldRoute), String.valueOf(newRouter), null, null);
                    VrEngineFacade.getInstance().onAudioRouteChanged(newRouter, oldRoute);
                }

                @Override
                public void onSetMixTranscodingConfig(int i, String s) {
                    Logger.logTrace(TAG, "onSetMixTranscodingConfig: err = " + i + "; errMsg = " + s);
                    ReportHelper.reportSdkEvent(mAppContext, "mixtranscoding", userId, roomId, i, s);
                }

            };
            // sharedInstance returns the SDK's process-wide object; setListener replaces any
            // earlier listener on it.
            trtcCloud = TRTCCloud.sharedInstance(mContext);
            trtcCloud.setListener(trtcListener);
            Logger.logTrace(TAG, "set mCurrentStatus eLiveInited");
            currentStatus = LiveState.eLiveInited;
        }
    }

    /**
     * Answers the pending create or join. The SDK listener calls it, and so does
     * requestSignAndEnter with 0 for a connected reused room. A negative result returns at once
     * and leaves the state, callback and start time unchanged.
     */
    private void onEnterRoomResult(long result) {
        VrLog.d("%s onEnterRoom mCurrentStatus %s result %s", "vr_rtc", currentStatus, result);
        Logger.logTrace(TAG, "enter Room success, curStatus = " + currentStatus + ";result = " + result);
        if (result < 0) {
            Logger.logMessage(TAG, "onEnterRoom callback, but result < 0");
            return;
        }
        // Example: start at 20000 ms, callback at 20450 ms, so enterCost is 450 for both the
        // report and the callback.
        long enterCost = System.currentTimeMillis() - enterStartTime;
        ReportHelper.reportSdkEvent(mAppContext, "callback", userId, roomId, 0, String.valueOf(result), enterCost);
        // The status is no longer Entering when quitRoom or onDestroy ran while the signature
        // request or the entry was in flight. The room is left again, but the pending callback
        // below is still answered with the entered code and the room it entered, which quitRoom
        // resets, and the room is not marked connected.
        UniformCallbackBean callbackBean = newUniformCallback(isCreateRoom ? RtcCodes.SUB_CODE_1 : RtcCodes.SUB_CODE_4);
        boolean entered = currentStatus == LiveState.eLiveEntering;
        if (!entered) {
            Logger.logMessage(TAG, "onEnterRoom Success,but status error");
            ReportHelper.reportStateError(mAppContext,
                    ROOM_ENTERED_ACTION, userId, roomId, roomId, currentStatus.name());
            // 退出房间，完成后销毁
            quitRoom(new ErrorCallback() {
                @Override
                public void onError(String errMsg) {
                    onDestroy();
                }
            });
        } else {
            // The mic is enabled after every successful entry, whatever enableMic set before; a
            // reused room's mic belongs to the business holding it and is not touched.
            micEnabled = true;
            if (trtcCloud != null && !RoomStatus.isReusedRoom(String.valueOf(roomId))) {
                trtcCloud.muteLocalAudio(false);
            }
            currentStatus = LiveState.eLiveEstablish;
        }
        VrLog.d("%s onEnterRoom mCurrentStatus %s", "vr_rtc", currentStatus);
        // Only the pending create or join gets the result; globalCallback is not told of entry
        // here.
        if (enterRoomCallback != null) {
            if (timeCostStatistics != null) {
                timeCostStatistics.enterCostTime = enterCost;
            }
            if (timeCostStatistics != null) {
                callbackBean.setTimeCostStstatistics(timeCostStatistics);
            }
            String jsonMsg = ErrorJsonHelper.toJson(callbackBean);
            Logger.logTrace(TAG, "onEnterRoom cost msg = " + jsonMsg);
            enterRoomCallback.onError(jsonMsg);
        }
        // Cleared whether or not a caller was waiting, so a repeated onEnterRoom cannot answer
        // twice.
        enterRoomCallback = null;
        timeCostStatistics = null;
        enterStartTime = 0;
        if (entered) {
            // Marks the room connected only for an entry accepted in eLiveEntering, which lets a
            // later reused-room request skip signing.
            RoomStatus.setRoomStatus(String.valueOf(roomId), true);
        }
        // The facade is told of every non-negative result, even when the entry was refused above.
        VrEngineFacade.getInstance().onEnterRoom(result);
    }

    @Override
    public void createRoom(String userId, int roomId, int businessId, String extraData, ErrorCallback errorCallback) {
        Logger.logTrace(TAG, "createRoomWIthIdentifier:" + roomId + ":uid:" + userId);
        checkMainThread();
        initTrtcCloud();
        if (currentStatus != LiveState.eLiveInited) {
            Logger.logTrace(TAG, "createRoomWithIdentifier error,curStatus = " + currentStatus.name() +
                    "(" + currentStatus.ordinal() + ")" +
                    "; uid = " + userId + ";curRoomId = " + roomId + ";previousRoomId = " + this.roomId);

            if (errorCallback != null) {
                UniformCallbackBean callbackBean = newUniformCallback(RtcCodes.SUB_CODE_3);
                // businessId is not yet updated here, so the refusal carries the previous business
                // id.
                callbackBean.businessID = this.businessId;
                callbackBean.errorJson = new ErrorMsgBean(String.valueOf(RtcCodes.ERROR_CODE_56), String.valueOf(currentStatus.ordinal()), currentStatus.name());
                errorCallback.onError(ErrorJsonHelper.toJson(callbackBean));
            }
            ReportHelper.reportStateError(mAppContext, INIT_ACTION, userId, roomId, this.roomId, currentStatus.name());
            return;
        }
        this.businessId = businessId;
        // A new container per attempt; quitRoom unsubscribes it, so an in-flight signature reply
        // is dropped.
        subscriptions = new TrimOnAddCompositeSubscription();
        currentStatus = LiveState.eLiveEntering;
        Logger.logTrace(TAG, "set mCurrentStatus entering(create)");
        this.userId = userId;
        this.roomId = roomId;
        // Stored as pending so onEnterRoomResult or the SDK onError can answer it; sign failures
        // answer the same object directly.
        enterRoomCallback = errorCallback;
        isCreateRoom = true;
        requestSignAndEnter(userId, roomId, errorCallback, isCreateRoom, extraData);
    }

    @Override
    public void joinRoom(String userId, int roomID, int businessId, String extraData, ErrorCallback errorCallback) {
        Logger.logTrace(TAG, "joinRoomWithIdentifier:" + roomID + ";uid = " + userId);

        checkMainThread();
        initTrtcCloud();
        if (currentStatus != LiveState.eLiveInited) {
            Logger.logTrace(TAG, "joinRoomWithIdentifier error,curStatus = " + currentStatus.name() +
                    "(" + currentStatus.ordinal() + ")" +
                    "; uid = " + userId + ";curRoomId = " + roomID + ";previousRoomId = " + this.roomId);

            if (errorCallback != null) {
                UniformCallbackBean callbackBean = newUniformCallback(RtcCodes.SUB_CODE_6);
                callbackBean.businessID = this.businessId;
                callbackBean.errorJson = new ErrorMsgBean(String.valueOf(RtcCodes.ERROR_CODE_56), String.valueOf(currentStatus.ordinal()), currentStatus.name());
                errorCallback.onError(ErrorJsonHelper.toJson(callbackBean));
            }
            ReportHelper.reportStateError(mAppContext, INIT_ACTION, userId, roomID, this.roomId, currentStatus.name());
            return;
        }
        this.businessId = businessId;
        subscriptions = new TrimOnAddCompositeSubscription();
        currentStatus = LiveState.eLiveEntering;
        Logger.logTrace(TAG, "set mCurrentStatus entering(join)");
        this.userId = userId;
        this.roomId = roomID;
        enterRoomCallback = errorCallback;
        isCreateRoom = false;
        requestSignAndEnter(userId, roomID, errorCallback, isCreateRoom, extraData);
    }

    @Override
    public void quitRoom(ErrorCallback errorCallback) {
        Logger.logTrace(TAG, "quitRoom,curStatus = " + currentStatus);
        checkMainThread();
        // The last volume goes out with the room it was taken in, before the room is reset.
        uploadVolumeOnQuit();
        Logger.logTrace(TAG, "quitRoom upload volume instance");
        // Reset after the upload above, which still needs the old value.
        businessId = 0;

        if (subscriptions != null) {
            Logger.logTrace(TAG, "quitRoom unsubscribe");
            // Cancels a signature request still in flight, so its reply cannot lead into
            // enterRoom.
            subscriptions.unsubscribe();
        }
        currentStatus = LiveState.eLiveEnd;
        Logger.logTrace(TAG, "set mCurrentStatus end(quitRoom)");
        audioRoute = TRTCCloudDef.TRTC_AUDIO_ROUTE_SPEAKER;
        if (trtcCloud != null) {
            // 退房间时，如果是复用房间并且房间未经过真正的退出房间接口调用，则不能进行退房操作；
            boolean reused = RoomStatus.isReusedRoom(String.valueOf(roomId));
            boolean reusedConnected = RoomStatus.isReusedRoomConnected(String.valueOf(roomId));
            if (reused && reusedConnected) {
                // 不是真正的退出房间
                VrLog.d("%s quitRoom 复用房间，不真正退出", "vr_rtc");
            } else {
                // The route goes back to speaker before exiting, matching audioRoute reset above.
                trtcCloud.setAudioRoute(audioRoute);
                Logger.logTrace(TAG, "quitRoom exitRoom");
                trtcCloud.stopLocalAudio();
                trtcCloud.exitRoom();
                // Marked not connected at once, without waiting for onExitRoom.
                RoomStatus.setRoomStatus(String.valueOf(roomId), false);
            }
        }
        // The facade is told of an exit even for a reused room that was not really left.
        VrEngineFacade.getInstance().onExitRoom(0);
        // A page that wants volume events has to register again before the next entry.
        volumeCallback = null;
        // Reset before the callback below, so the reply for sub code 9 carries roomId 0.
        roomId = 0;
        currentStatus = LiveState.eLiveInited;

        if (handler != null) {
            Logger.logTrace(TAG, "quitRoom handler remove");
            // Drops pending ticks, which stops the sampling loop until the next entry schedules
            // it.
            handler.removeCallbacksAndMessages(null);
        }

        if (errorCallback != null) {
            errorCallback.onError(makeErrorMsg(RtcCodes.SUB_CODE_9));
        }

    }

    @Override
    public void enableMic(boolean micOff, ErrorCallback errorCallback) {
        Logger.logTrace(TAG, "enableMic:" + !micOff);
        checkMainThread();
        if (trtcCloud != null) {
            micEnabled = !micOff;
            trtcCloud.muteLocalAudio(!micEnabled);
        }
        if (errorCallback != null) {
            errorCallback.onError(makeErrorMsg(RtcCodes.SUB_CODE_7));
        }
    }

    @Override
    public void getMicState(ErrorCallback callback) {
        Logger.logTrace(TAG, "getMicState...");
        checkMainThread();
        callback.onError(makeErrorMsg(micEnabled ? RtcCodes.SUB_CODE_11 : RtcCodes.SUB_CODE_12));
    }

    /**
     * The chosen route is reset to speaker by quitRoom. Without trtcCloud nothing changes, but 10
     * is still answered.
     */
    @Override
    public void enableSpeaker(boolean enable, ErrorCallback errorCallback) {
        Logger.logTrace(TAG, "enableSpeaker : " + enable);
        checkMainThread();
        if (trtcCloud != null) {
            //判断听筒状态
            if (enable) {
                //扬声器
                audioRoute = TRTCCloudDef.TRTC_AUDIO_ROUTE_SPEAKER;
            } else {
                //听筒
                audioRoute = TRTCCloudDef.TRTC_AUDIO_ROUTE_EARPIECE;
            }
            trtcCloud.setAudioRoute(audioRoute);
        }
        if (errorCallback != null) {
            errorCallback.onError(makeErrorMsg(RtcCodes.SUB_CODE_10));
        }

    }

    @Override
    public void setUserVoiceVolumeCallback(int intervalMs, MessageCallback callback) {
        Logger.logTrace(TAG, "setUserVoiceVolumeCallback:intervalMs = " + intervalMs + ";callback = " + callback);
        volumeCallback = callback;
        volumeCallbackInterval = intervalMs;
    }

    @Override
    public void setNetworkQualityCallback(NetworkQualityCallback callback) {
        Logger.logTrace(TAG, "setNetworkQualityCallback:callback = " + callback);
        networkQualityCallback = callback;
    }

    @Override
    public void setTrtcStatisticsCallback(TrtcStatisticsCallback callback) {
        Logger.logTrace(TAG, "setTrtcStatisticsCallback:callback = " + callback);
        statisticsCallback = callback;
    }

    @Override
    public void onPause() {
        Logger.logTrace(TAG, "onPause...");
    }

    @Override
    public void onResume() {
        Logger.logTrace(TAG, "onResume...");
    }

    @Override
    public void onDestroy() {
        Logger.logTrace(TAG, "onDestory...");
        if (currentStatus == LiveState.eLiveIdle) {
            return;
        }
        checkMainThread();
        if (currentStatus == LiveState.eLiveEstablish) {
            quitRoom(null);
        }
        uploadVolumeOnQuit();
        Logger.logTrace(TAG, "onDestory upload volume instance");
        if (trtcCloud != null) {
            Logger.logTrace(TAG, "onDestory mTRTCCloud.setListener(null)");
            // Detached so SDK events stop reaching this object once its fields are cleared.
            trtcCloud.setListener(null);
        }
        trtcListener = null;
        trtcCloud = null;
        // Cleared here too, so the page has to call setErrorCallback again after each destroy.
        globalCallback = null;
        userId = null;
        roomId = 0;
        currentStatus = LiveState.eLiveIdle;
        Logger.logTrace(TAG, "onDestory mCurrentStatus to idle");
        if (handler != null) {
            Logger.logTrace(TAG, "onDestory mHandler remove");
            handler.removeCallbacksAndMessages(null);
        }
    }

    /**
     * Reached on the main thread from a successful signature reply. trtcCloud is null here after
     * onDestroy cleared it during signing; the attempt is then reported and dropped without
     * answering the callback.
     */
    private void enterRoom(String identifier, String userSig, int roomId,
                           TimeCostStstatisticsBean costStstatisticsBean,
                           ErrorCallback errorCallback,
                           String extraData) {
        if (trtcCloud == null) {
            ReportHelper.reportStateError(mAppContext,
                    DO_ENTER_ACTION, userId, roomId, this.roomId, currentStatus.name());
            Logger.logMessage(TAG, "_enterRoom abort because mTRTCCloud is null, ucid = " + identifier + ";roomId = " + roomId);
            businessId = 0;
            return;
        }
        // 当前房间没有退出房间接口调用,先退出之前房间.
        stopAudioAndExit();
        // 进房间
        enterStartTime = System.currentTimeMillis();
        ReportHelper.reportEnterStart(mAppContext, userId, roomId, enterStartTime);
        // Read on every entry, so a config change applies from the next room.
        readVolumeDigConfig();
        timeCostStatistics = costStstatisticsBean;
        JSONObject params = new JSONObject();
        JSONObject ucParams = new JSONObject();
        try {
            // Builds {"Str_uc_params":{"pure_audio_push_mod":2}} and sends it as businessInfo.
            ucParams.put(PURE_AUDIO_PUSH_MOD_KEY, 2);
            params.put(UC_PARAMS_KEY, ucParams);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        // A page callback with at least 100 ms uses its own interval; otherwise, with sampling on,
        // the interval is the sampling interval but no lower than 100. Example: no page callback
        // and sampling 50 gives 100.
        if (volumeCallback != null && volumeCallbackInterval >= 100) {
            Logger.logTrace(TAG, "enableAudioVolumeEvaluation:" + volumeCallbackInterval);
            trtcCloud.enableAudioVolumeEvaluation(volumeCallbackInterval);
            // The statistics manager sets the shared evaluation interval again when it starts, so
            // it is told the page's interval too.
            VrEngineFacade.getInstance().setVolumeInterval(volumeCallbackInterval);
        } else if (volumeDigEnabled) {
            volumeCallbackInterval = volumeDigIntervalTime >= 100 ? volumeDigIntervalTime : 100;
            trtcCloud.enableAudioVolumeEvaluation(volumeCallbackInterval);
            Logger.logTrace(TAG, "needDigVolumeEnableAudioVolumeEvaluation:" +
                    "settingDigInterval:" + volumeDigIntervalTime + "callbackInterval:" + volumeCallbackInterval);
            VrEngineFacade.getInstance().setVolumeInterval(volumeCallbackInterval);
        }
        // Examples: page interval 300 and sampling 1000 gives true, so ticks every 1000 ms; no
        // page callback and sampling 1000 gives interval 1000, so false and each callback uploads.
        needVolumeDigCallback = volumeDigIntervalTime > volumeCallbackInterval;
        if (needVolumeDigCallback) {
            // The first tick; volumeDigTick reschedules itself after that.
            handler.sendEmptyMessageDelayed(1, volumeDigIntervalTime);
        }
        // Local audio starts before entering; stopAudioAndExit and quitRoom stop it again.
        trtcCloud.startLocalAudio();
        trtcParams = new TRTCCloudDef.TRTCParams();
        trtcParams.sdkAppId = sdkAppId;
        trtcParams.userId = identifier;
        trtcParams.userSig = userSig;
        trtcParams.roomId = roomId;
        trtcParams.businessInfo = params.toString();

        trtcCloud.enterRoom(trtcParams, 0);
        // The facade gets the same params object that was sent to the SDK.
        VrEngineFacade.getInstance().start(VrSdk.getApplicationContext(), VR_BIZ_TYPE, trtcParams, extraData, VrSdk.isDebug());
    }

    /**
     * Unlike quitRoom, this does not touch state, route or room flags.
     */
    private void stopAudioAndExit() {
        // 之前未被准确退出，这里保证退出一下
        if (trtcCloud != null) {
            Logger.logTrace(TAG, "quitRoom exitRoom");
            trtcCloud.stopLocalAudio();
            trtcCloud.exitRoom();
        }

    }

    /**
     * Used on fatal errors: onDestroy runs from quitRoom's callback after the exit steps.
     */
    private void quitAndDestroy() {
        // 退出房间，完成后销毁
        quitRoom(new ErrorCallback() {
            @Override
            public void onError(String errMsg) {
                onDestroy();
            }
        });
    }

    /**
     * A connected reused room is answered at once with no request. Otherwise it needs a token,
     * builds a signature over token, room id and channel, and posts them. The reply is handled on
     * the main thread. Every failure answers errorCallback and then calls onDestroy.
     */
    private void requestSignAndEnter(String uid, int roomId, ErrorCallback errorCallback,
                                     boolean isCreateRoom, String extraData) {
        VrLog.d("%s getSig id %s roomId %s isCreate %s bizData %s", "vr_rtc", uid, roomId, isCreateRoom, extraData);
        boolean isReused = RoomStatus.isReusedRoom(String.valueOf(roomId));
        VrLog.d("%s getSig isReusedRoom %s", "vr_rtc", isReused);
        if (isReused) {
            // 复用房间
            boolean reusedRoomStatus = RoomStatus.isReusedRoomConnected(String.valueOf(roomId));
            VrLog.d("%s getSig reusedRoomStatus %s", "vr_rtc", reusedRoomStatus);
            if (reusedRoomStatus) {
                // 业务在复用房间中，不必请求 sig 直接进房，状态回调进房状态
                currentStatus = LiveState.eLiveEntering;
                enterStartTime = System.currentTimeMillis();
                onEnterRoomResult(0);
                return;
            }
        }
        final long startTime = System.currentTimeMillis();
        ReportHelper.reportSignStart(mAppContext, uid, roomId, startTime);
        String token = null;
        StaticDataHelper.StaticData staticData = VrSdk.getStaticData();
        if (staticData != null) {
            token = staticData.getAccessToken();
        }
        VrLog.d("getSig token = %s", token == null ? null : "***");
        // token 为空时直接按取签名失败处理
        if (token == null) {
            onSignFailed(new Throwable("token null"), startTime, uid, roomId, errorCallback,
                    isCreateRoom ? 301 : 300);
            return;
        }
        // The channel from RoomStatus goes into both the signature and the form, so they must
        // match.
        String roomIdForSign = RoomStatus.getReusedChannel(String.valueOf(roomId));
        VrLog.d("%s getSig roomChannel %s", "vr_rtc", roomIdForSign);
        // 生成签名参数
        String securiTy = RtcSignUtil.buildVoiceSign(token, String.valueOf(roomId), roomIdForSign);
        FormBody body = new FormBody.Builder()
                .add("token", token)
                .add("voice_channel", roomIdForSign)
                .add("voice_id", String.valueOf(roomId))
                .build();

        // The request runs on the io scheduler, but replies are handled on the main thread, where
        // enterRoom, quitRoom and onDestroy's main-thread checks pass.
        subscriptions.add(RtcNetManager.getInstance().getApiService()
                .sign(VrSdk.getSessionId(), VrSdk.getAppId(), securiTy, body)
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(
                        new Action1<SignResponse>() {
                            @Override
                            public void call(SignResponse signResponse) {
                                handleResponse(signResponse);
                            }

                            public void handleResponse(final SignResponse signResponse) {
                                // 1. 耗时统计
                                TimeCostStstatisticsBean costStstatisticsBean = new TimeCostStstatisticsBean();
                                costStstatisticsBean.sigCostTime = System.currentTimeMillis() - startTime;
                                VrLog.d("call signResponse = %s", signResponse);
                                // 2. sign 请求失败
                                if (signResponse == null || signResponse.data == null || signResponse.getCode() != 0) {
                                    Logger.logMessage(TAG, "get sig error: errno = " + (signResponse != null ? signResponse.getCode() : null)
                                            + ";status = " + (signResponse != null ? signResponse.getStatus() : null));
                                    businessId = 0;
                                    // Set to eLiveInited first, so the onDestroy below is not
                                    // skipped as idle and ends at eLiveIdle.
                                    currentStatus = LiveState.eLiveInited;
                                    Logger.logTrace(TAG, "set mCurrentStatus eLiveInited(get Sing success)");
                                    int signErrorCode = 53;
                                    String status = null;
                                    if (signResponse != null) {
                                        signErrorCode = signResponse.getCode();
                                        status = signResponse.getStatus();
                                    }
                                    ReportHelper.reportSignResult(mAppContext, uid, roomId, null, null, signErrorCode, status,
                                            costStstatisticsBean.sigCostTime);
                                    // 3. 回调入房失败
                                    if (errorCallback != null) {
                                        UniformCallbackBean callbackBean = newUniformCallback(isCreateRoom ? RtcCodes.SUB_CODE_3 : RtcCodes.SUB_CODE_6);
                                        callbackBean.errorJson = new ErrorMsgBean(String.valueOf(RtcCodes.ERROR_CODE_50), String.valueOf(signErrorCode), status);
                                        callbackBean.setTimeCostStstatistics(costStstatisticsBean);
                                        errorCallback.onError(ErrorJsonHelper.toJson(callbackBean));
                                    }
                                    // 4. 释放资源
                                    onDestroy();
                                    return;
                                }
                                // 拿到数据
                                ReportHelper.reportSignResult(mAppContext, uid, roomId, signResponse.data.identifier,
                                        signResponse.data.user_sig, signResponse.getCode(), signResponse.getStatus(),
                                        costStstatisticsBean.sigCostTime);
                                // 3. signResponse 数据问题
                                if (TextUtils.isEmpty(signResponse.data.identifier)) {
                                    businessId = 0;
                                    // 回调回调入房失败
                                    if (errorCallback != null) {
                                        UniformCallbackBean callbackBean = newUniformCallback(isCreateRoom ? RtcCodes.SUB_CODE_3 : RtcCodes.SUB_CODE_6);
                                        callbackBean.errorJson = new ErrorMsgBean(String.valueOf(RtcCodes.ERROR_CODE_51));
                                        callbackBean.setTimeCostStstatistics(costStstatisticsBean);
                                        errorCallback.onError(ErrorJsonHelper.toJson(callbackBean));
                                    }
                                    // 释放资源
                                    onDestroy();
                                    return;
                                }
                                if (TextUtils.isEmpty(signResponse.data.user_sig)) {
                                    businessId = 0;
                                    // 回调回调入房失败
                                    if (errorCallback != null) {
                                        UniformCallbackBean callbackBean = newUniformCallback(isCreateRoom ? RtcCodes.SUB_CODE_3 : RtcCodes.SUB_CODE_6);
                                        callbackBean.errorJson = new ErrorMsgBean(String.valueOf(RtcCodes.ERROR_CODE_52));
                                        callbackBean.setTimeCostStstatistics(costStstatisticsBean);
                                        errorCallback.onError(ErrorJsonHelper.toJson(callbackBean));
                                    }
                                    // 释放资源
                                    onDestroy();
                                    return;
                                }
                                // 4. 正常处理,保存账户信息
                                sdkIdentifier = signResponse.data.identifier;

                                // byPassAppId and byPassBizId are static, so every instance shares
                                // the last values parsed. If parsing fails, the callback is
                                // answered with 50 and onDestroy clears trtcCloud.
                                try {
                                    // Any missing or non-numeric id lands in the catch below;
                                    // values parsed before the failure are already stored.
                                    sdkAppId = Integer.parseInt(signResponse.getData().getConfig().app_id);
                                    byPassAppId = Integer.parseInt(signResponse.getData().getConfig().getByPass().app_id);
                                    byPassBizId = Integer.parseInt(signResponse.getData().getConfig().getByPass().biz_id);
                                } catch (Exception ex) {
                                    ex.printStackTrace();
                                    Toast.makeText(mContext, "id invalidate", Toast.LENGTH_SHORT).show();
                                    if (errorCallback != null) {
                                        UniformCallbackBean callbackBean = newUniformCallback(isCreateRoom ? RtcCodes.SUB_CODE_3 : RtcCodes.SUB_CODE_6);
                                        callbackBean.errorJson = new ErrorMsgBean(String.valueOf(RtcCodes.ERROR_CODE_50), "", "id invalidate");
                                        callbackBean.setTimeCostStstatistics(costStstatisticsBean);
                                        errorCallback.onError(ErrorJsonHelper.toJson(callbackBean));
                                    }
                                    onDestroy();
                                    return;
                                }
                                // Passes the new identifier and signature; costStstatisticsBean
                                // already holds the sign time.
                                enterRoom(signResponse.data.identifier, signResponse.data.user_sig, roomId, costStstatisticsBean, errorCallback, extraData);
                            }
                        }, new Action1<Throwable>() {
                            @Override
                            public void call(Throwable throwable) {
                                onSignFailed(throwable, startTime, uid, roomId, errorCallback, isCreateRoom ? RtcCodes.SUB_CODE_3 : RtcCodes.SUB_CODE_6);
                            }
                        }
                )
        );
    }

    /**
     * Shared by the missing-token path and the request-error path. Example: a timeout gives error
     * 53, an empty detail and the throwable's text plus its message; the report also uses 53. It
     * ends in onDestroy, leaving state eLiveIdle.
     */
    private void onSignFailed(Throwable throwable, long startTime, String uid, int roomId, ErrorCallback errorCallback, int code) {
        businessId = 0;
        TimeCostStstatisticsBean costStstatisticsBean = new TimeCostStstatisticsBean();
        costStstatisticsBean.sigCostTime = System.currentTimeMillis() - startTime;
        Logger.logMessage(TAG, "get sig error:" + throwable.getMessage());
        currentStatus = LiveState.eLiveInited;
        Logger.logTrace(TAG, "set mCurrentStatus eLiveInited(get Sig failed)");
        ReportHelper.reportSignResult(mAppContext, uid, roomId, null, null, 53, null, costStstatisticsBean.sigCostTime);
        if (errorCallback != null) {
            UniformCallbackBean callbackBean = newUniformCallback(code);
            callbackBean.errorJson = new ErrorMsgBean(String.valueOf(RtcCodes.ERROR_CODE_53), "", throwable.toString() + ":" + throwable.getMessage());
            callbackBean.setTimeCostStstatistics(costStstatisticsBean);
            errorCallback.onError(ErrorJsonHelper.toJson(callbackBean));
        }
        onDestroy();
    }

    private void checkMainThread() {
        // Compares thread ids and throws RuntimeException from any other thread.
        if (Looper.getMainLooper().getThread().getId() != Thread.currentThread().getId()) {
            throw new RuntimeException("not called in main thread...");
        }
    }

    @Override
    public String makeErrorMsg(int code) {
        return ErrorJsonHelper.toJson(new UniformCallbackBean(userId, roomId, code));
    }

    public UniformCallbackBean newUniformCallback(int code) {
        return new UniformCallbackBean(userId, roomId, code);
    }

    @Override
    public boolean isIdleState() {
        Logger.logTrace(TAG, "isIdleState:currentState=" + currentStatus);
        return currentStatus == LiveState.eLiveIdle || currentStatus == LiveState.eLiveEnd;
    }

    @Override
    public boolean isRoomInactive() {
        Logger.logTrace(TAG, "isRoomInactive : currentState= " + currentStatus);
        // False only after onEnterRoomResult accepted an entry while Entering, or after a reused
        // room was re-entered.
        return currentStatus != LiveState.eLiveEstablish;
    }

    @Override
    public boolean isSpeakerMode() {
        checkMainThread();
        return audioRoute == TRTCCloudDef.TRTC_AUDIO_ROUTE_SPEAKER;
    }

    /**
     * Lays out two audio-only mix users: the local identifier at zOrder 0 and the given user at
     * zOrder 1. It uses the bypass ids from the last signature reply, or their static defaults,
     * and does nothing without trtcCloud.
     */
    public void setMixTranscodingForUser(String ucid) {
        TRTCCloudDef.TRTCTranscodingConfig config = new TRTCCloudDef.TRTCTranscodingConfig();
        config.appId = byPassAppId;
        config.bizId = byPassBizId;
        config.videoWidth = 480;
        config.videoHeight = 640;
        config.videoGOP = 1;
        config.videoFramerate = 15;
        config.videoBitrate = 800;

        config.audioSampleRate = 48000; // 音频采样率
        config.audioBitrate = 64;       // 音频码率
        config.audioChannels = 2;       // 双声道

        TRTCCloudDef.TRTCMixUser leader = new TRTCCloudDef.TRTCMixUser();
        leader.userId = sdkIdentifier;
        leader.pureAudio = true;
        leader.zOrder = 0;
        TRTCCloudDef.TRTCMixUser normal = new TRTCCloudDef.TRTCMixUser();
        normal.userId = ucid;
        normal.pureAudio = true;
        normal.zOrder = 1;

        config.mixUsers = new ArrayList<>();
        config.mixUsers.add(leader);
        config.mixUsers.add(normal);


        if (trtcCloud != null) {
            trtcCloud.setMixTranscodingConfig(config);
        }
    }

    /**
     * Acts only with sampling on and a sample waiting; RtcDigManager is given the params and
     * context again on every call.
     */
    private void uploadVolumeRecord() {
        if (volumeDigEnabled && lastVoiceVolume != null) {
            RtcDigManager.setRtcParam(rtcImParam);
            RtcDigManager.init(mAppContext);
            RtcDigManager.reportVolume(mAppContext, businessId, lastVoiceVolume, roomId, userId, micEnabled);
            lastVoiceVolume = null;
        }
    }

    /**
     * Same as uploadVolumeRecord but passes false as the extra report argument; quitRoom and
     * onDestroy call it.
     */
    private void uploadVolumeOnQuit() {
        if (volumeDigEnabled && lastVoiceVolume != null) {
            RtcDigManager.setRtcParam(rtcImParam);
            RtcDigManager.init(mAppContext);
            RtcDigManager.reportVolume(mAppContext, businessId, lastVoiceVolume, roomId, userId, micEnabled, false);
            lastVoiceVolume = null;
        }
    }

    /**
     * Removes any queued tick before uploading and queues the next one, so at most one is pending.
     * The loop runs until quitRoom or onDestroy clears the handler. Example: interval 1000 means
     * uploads about once a second.
     */
    private void volumeDigTick() {
        if (volumeDigRunning) {
            return;
        }
        volumeDigRunning = true;
        handler.removeMessages(1);
        uploadVolumeRecord();
        handler.sendEmptyMessageDelayed(1, volumeDigIntervalTime);
        volumeDigRunning = false;
    }

}
