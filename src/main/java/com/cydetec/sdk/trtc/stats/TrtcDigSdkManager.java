/*
 * Collects TRTC room callbacks into one analytics stream: start sets up the base reporter with the
 * room params, turns on TRTC volume evaluation and marks the manager ready. After that, each
 * one-off callback becomes a key/value map and is sent at once with the current time. The frequent
 * callbacks for volume, statistics and network quality only overwrite a pending sample and its
 * capture time. flushPendingEvents sends whatever samples are waiting; ReportHandler drives it
 * every timeInterval ms in debug mode, and it runs once more on exit. Events that arrive before
 * start are dropped by the initialized check.
 */
package com.cydetec.sdk.trtc.stats;

import android.content.Context;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;

import com.tencent.trtc.TRTCCloud;
import com.tencent.trtc.TRTCCloudDef;
import com.tencent.trtc.TRTCStatistics;

import com.cydetec.sdk.trtc.VolumeSnapshot;
import com.cydetec.sdk.trtc.dig.base.BaseDigManager;
import com.cydetec.sdk.trtc.dig.base.DigReporter;
import com.cydetec.sdk.trtc.stats.model.NetworkQualityInfo;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

/**
 * TRTC数据收集管理类
 */
public class TrtcDigSdkManager extends BaseDigManager implements TrtcEventCallback {
    private static final String TAG = "TRtcDigSdkManagerV2";
    private static final int MSG_REPORT = 1;
    /**
     * Volatile so the double-checked lock in getInstance publishes a fully built object;
     * ReportHandler also reads this field to reach the manager.
     */
    private static volatile TrtcDigSdkManager instance;

    @Override
    protected Handler getHandler() {
        // Each call builds a fresh ReportHandler through createHandler.
        return createHandler();
    }

    @Override
    protected DigReporter createReporter() {
        // The reporter is the shared TrtcDigStatistics singleton, which is why initSdk and
        // dispatchEvent can cast digReporter to it.
        return getStatisticsHelper();
    }

    protected TrtcDigStatistics getStatisticsHelper() {
        return TrtcDigStatistics.getInstance();
    }

    protected ReportHandler createHandler() {
        return new ReportHandler();
    }

    public static TrtcDigSdkManager getInstance() {
        if (instance == null) {
            synchronized (TrtcDigSdkManager.class) {
                if (instance == null) {
                    instance = new TrtcDigSdkManager();
                }
            }
        }
        return instance;
    }

    private TRTCCloud trtcCloud;

    /**
     * Volume evaluation period passed to TRTC; start replaces it with timeInterval unless
     * setVolumeInterval ran first.
     */
    private int volumeIntervalMs = 2 * 1000;
    private boolean volumeIntervalSet = false;

    /**
     * Gate for dispatchEvent: it stays false until initSdk finishes, so callbacks before start are
     * discarded.
     */
    private boolean initialized = false;

    private TrtcDigSdkManager() {
    }

    /**
     * Base startDig runs first; the params are then attached to the reporter so every later event
     * map carries roomId and userId.
     */
    private void initSdk(Context context, String appKey, TRTCCloudDef.TRTCParams params, String identifier, boolean isDebug) {
        super.startDig(context, "TRTC", appKey, identifier, isDebug);
        if (digReporter != null) {
            ((TrtcDigStatistics) digReporter).setParams(params);
        }
        initialized = true;
    }

    @Override
    public void start(Context context, String appKey, TRTCCloudDef.TRTCParams params, String identifier, boolean isDebug) {
        initSdk(context, appKey, params, identifier, isDebug);
        trtcCloud = TRTCCloud.sharedInstance(context);
        // Example: with no setVolumeInterval call, timeInterval is used unchanged;
        // setVolumeInterval(50) is raised to 100; setVolumeInterval(500) stays 500. Only values
        // set by the caller are clamped.
        if (!volumeIntervalSet) {
            volumeIntervalMs = timeInterval;
        } else if (volumeIntervalMs < 100) {
            volumeIntervalMs = 100;
        }
        // The interval is read only here, so setVolumeInterval must be called before start to have
        // any effect.
        trtcCloud.enableAudioVolumeEvaluation(volumeIntervalMs);
        // Only debug mode queues the first MSG_REPORT; each handled message then queues the next,
        // so periodic flushing runs only in debug mode.
        if (isDebug) {
            ((ReportHandler) mHandler).sendEmptyMessageDelayed(MSG_REPORT, timeInterval);
        }
    }

    @Override
    public void setVolumeInterval(int intervalMs) {
        // Only records the value; start applies it and raises it to at least 100 ms.
        volumeIntervalSet = true;
        volumeIntervalMs = intervalMs;
    }

    @Override
    public void onError(int errorCode, String errorMsg, Bundle extraInfo) {
        Map<String, Object> map = new HashMap<>();
        map.put("errCode", errorCode);
        map.put("errMsg", errorMsg);
        map.put("bundle", extraInfo);
        sendEvent(TrtcDigStatistics.TrtcEventCode.EVENT_ERROR, "onError", map);
    }

    @Override
    public void onWarning(int warningCode, String warningMsg, Bundle extraInfo) {
        Map<String, Object> map = new HashMap<>();
        map.put("warningCode", warningCode);
        map.put("warningMsg", warningMsg);
        map.put("extraInfo", extraInfo);
        sendEvent(TrtcDigStatistics.TrtcEventCode.EVENT_WARNING, "onWarning", map);
    }

    @Override
    public void onEnterRoom(long s) {
        Map<String, Object> map = new HashMap<>();
        map.put("result", s);
        sendEvent(TrtcDigStatistics.TrtcEventCode.EVENT_ENTER_ROOM, "onEnterRoom", map);
    }

    @Override
    public void onExitRoom(int i) {
        Map<String, Object> map = new HashMap<>();
        map.put("reason", i);
        // Waiting samples are sent first, so they come before the exit record and go out before
        // onDestroy is called.
        flushPendingEvents();
        reportEvent(TrtcDigStatistics.TrtcEventCode.EVENT_EXIT_ROOM, "onExitRoom", map);
        onDestroy();
    }

    @Override
    public void onSwitchRole(int errorCode, String errorMsg) {
        Map<String, Object> map = new HashMap<>();
        map.put("errCode", errorCode);
        map.put("errMsg", errorMsg);
        sendEvent(TrtcDigStatistics.TrtcEventCode.EVENT_SWITCH_ROLE, "onSwitchRole", map);
    }

    @Override
    public void onConnectOtherRoom(String userId, int errorCode, String errorMsg) {
        Map<String, Object> map = new HashMap<>();
        map.put("userId", userId);
        map.put("errCode", errorCode);
        map.put("errMsg", errorMsg);
        sendEvent(TrtcDigStatistics.TrtcEventCode.EVENT_CONNECT_OTHER_ROOM, "onConnectOtherRoom", map);
    }

    @Override
    public void onDisConnectOtherRoom(int errorCode, String errorMsg) {
        Map<String, Object> map = new HashMap<>();
        map.put("errCode", errorCode);
        map.put("errMsg", errorMsg);
        sendEvent(TrtcDigStatistics.TrtcEventCode.EVENT_DISCONNECT_OTHER_ROOM, "onDisConnectOtherRoom", map);
    }

    @Override
    public void onRemoteUserEnterRoom(String userId) {
        Map<String, Object> map = new HashMap<>();
        map.put("userId", userId);
        sendEvent(TrtcDigStatistics.TrtcEventCode.EVENT_REMOTE_USER_ENTER, "onRemoteUserEnterRoom", map);
    }

    @Override
    public void onRemoteUserLeaveRoom(String userId, int reason) {
        Map<String, Object> map = new HashMap<>();
        map.put("userId", userId);
        map.put("reason", reason);
        sendEvent(TrtcDigStatistics.TrtcEventCode.EVENT_REMOTE_USER_LEAVE, "onRemoteUserLeaveRoom", map);
    }

    @Override
    public void onUserVideoAvailable(String userId, boolean available) {
        Map<String, Object> map = new HashMap<>();
        map.put("userId", userId);
        map.put("available", available);
        sendEvent(TrtcDigStatistics.TrtcEventCode.EVENT_USER_VIDEO_AVAILABLE, "onUserVideoAvailable", map);
    }

    @Override
    public void onUserSubStreamAvailable(String userId, boolean available) {
        Map<String, Object> map = new HashMap<>();
        map.put("userId", userId);
        map.put("available", available);
        sendEvent(TrtcDigStatistics.TrtcEventCode.EVENT_USER_SUB_STREAM_AVAILABLE, "onUserSubStreamAvailable", map);
    }

    @Override
    public void onUserAudioAvailable(String userId, boolean available) {
        Map<String, Object> map = new HashMap<>();
        map.put("userId", userId);
        map.put("available", available);
        sendEvent(TrtcDigStatistics.TrtcEventCode.EVENT_USER_AUDIO_AVAILABLE, "onUserAudioAvailable", map);
    }

    @Override
    public void onFirstVideoFrame(String userId, int streamType, int width, int height) {
        Map<String, Object> map = new HashMap<>();
        map.put("userId", userId);
        map.put("streamType", streamType);
        map.put("width", width);
        map.put("height", height);
        sendEvent(TrtcDigStatistics.TrtcEventCode.EVENT_FIRST_VIDEO_FRAME, "onFirstVideoFrame", map);
    }

    @Override
    public void onFirstAudioFrame(String userId) {
        Map<String, Object> map = new HashMap<>();
        map.put("userId", userId);
        sendEvent(TrtcDigStatistics.TrtcEventCode.EVENT_FIRST_AUDIO_FRAME, "onFirstAudioFrame", map);
    }

    @Override
    public void onSendFirstLocalVideoFrame(int streamType) {
        Map<String, Object> map = new HashMap<>();
        map.put("streamType", streamType);
        sendEvent(TrtcDigStatistics.TrtcEventCode.EVENT_SEND_FIRST_LOCAL_VIDEO_FRAME, "onSendFirstLocalVideoFrame", map);
    }

    @Override
    public void onSendFirstLocalAudioFrame() {
        sendEvent(TrtcDigStatistics.TrtcEventCode.EVENT_SEND_FIRST_LOCAL_AUDIO_FRAME, "onSendFirstLocalAudioFrame", null);
    }

    /**
     * Latest network-quality sample, overwritten by each callback until flushPendingEvents sends
     * it.
     */
    private NetworkQualityInfo pendingQuality;
    private long qualityTimestamp;

    @Override
    public void onNetworkQuality(TRTCCloudDef.TRTCQuality trtcQuality, ArrayList<TRTCCloudDef.TRTCQuality> arrayList) {
        // Keeps only the newest sample; any earlier ones since the last flush are discarded.
        pendingQuality = new NetworkQualityInfo(trtcQuality, arrayList);
        qualityTimestamp = System.currentTimeMillis();
    }

    private TRTCStatistics pendingStatistics;
    private long statisticsTimestamp;

    @Override
    public void onStatistics(TRTCStatistics trtcStatistics) {
        // Same latest-wins buffering: statistics arriving at 1000 and 1500 ms, followed by a flush
        // at 2000 ms, yield one event stamped 1500.
        pendingStatistics = trtcStatistics;
        statisticsTimestamp = System.currentTimeMillis();
    }

    @Override
    public void onConnectionLost() {
        sendEvent(TrtcDigStatistics.TrtcEventCode.EVENT_CONNECTION_LOST, "onConnectionLost", null);
    }

    @Override
    public void onTryToReconnect() {
        // Lost, reconnecting and recovered all share EVENT_CONNECTION_LOST; the operation name
        // tells them apart.
        sendEvent(TrtcDigStatistics.TrtcEventCode.EVENT_CONNECTION_LOST, "onTryToReconnect", null);
    }

    @Override
    public void onConnectionRecovery() {
        sendEvent(TrtcDigStatistics.TrtcEventCode.EVENT_CONNECTION_LOST, "onConnectionRecovery", null);
    }

    @Override
    public void onMicDidReady() {
        sendEvent(TrtcDigStatistics.TrtcEventCode.EVENT_MIC_READY, "onMicDidReady", null);
    }

    @Override
    public void onCameraDidReady() {
        sendEvent(TrtcDigStatistics.TrtcEventCode.EVENT_CAMERA_READY, "onCameraDidReady", null);
    }

    @Override
    public void onAudioRouteChanged(int newRoute, int oldRoute) {
        Map<String, Object> map = new HashMap<>();
        map.put("newRoute", newRoute);
        map.put("oldRoute", oldRoute);
        sendEvent(TrtcDigStatistics.TrtcEventCode.EVENT_AUDIO_ROUTE_CHANGED, "onAudioRouteChanged", map);
    }

    private VolumeSnapshot pendingVolume;
    private long volumeTimestamp;

    @Override
    public void onUserVoiceVolume(ArrayList<TRTCCloudDef.TRTCVolumeInfo> arrayList, int i) {
        // Overwrites any earlier volume sample; the arrival time, not the flush time, becomes the
        // event timestamp.
        pendingVolume = new VolumeSnapshot(arrayList, i);
        volumeTimestamp = System.currentTimeMillis();
    }

    //********************private function**********************

    private void sendEvent(int eventCode, String operation, Map<String, Object> map) {
        // One-off events are stamped with the current time, while buffered samples go through
        // dispatchEvent with their stored capture times.
        dispatchEvent(eventCode, operation, map, System.currentTimeMillis());
    }

    private void dispatchEvent(int eventCode, String operation, Map<String, Object> map, long timestamp) {
        // Before start, events are dropped rather than queued; flushPendingEvents still clears its
        // samples in this case.
        if (!initialized) {
            return;
        }
        ((TrtcDigStatistics) digReporter).reportEvent(eventCode, operation, map, timestamp);

    }

    /**
     * Guards scheduleReport against re-entry while a flush is in progress.
     */
    private boolean reporting;

    private void scheduleReport() {
        if (reporting) {
            return;
        }
        reporting = true;
        ((ReportHandler) mHandler).removeMessages(MSG_REPORT);
        // Any queued MSG_REPORT was removed just above, so after the flush only the one new
        // message sent below is pending, timeInterval ms later.
        flushPendingEvents();
        ((ReportHandler) mHandler).sendEmptyMessageDelayed(MSG_REPORT, timeInterval);
        reporting = false;
    }

    private void flushPendingEvents() {
        // Samples are sent in a fixed order, volume then statistics then quality, each with its
        // own capture time; each slot is cleared afterwards so a sample is sent at most once.
        if (pendingVolume != null) {
            Map<String, Object> map = new HashMap<>();
            map.put("totalVolume", pendingVolume.totalVolume);
            map.put("userVolumes", pendingVolume.userVolumes);
            dispatchEvent(TrtcDigStatistics.TrtcEventCode.EVENT_USER_VOICE_VOLUME, "onUserVoiceVolume", map, volumeTimestamp);
            pendingVolume = null;
        }
        if (pendingStatistics != null) {
            Map<String, Object> map = new HashMap<>();
            // The key is statics as written, so readers of the map must use that spelling.
            map.put("statics", pendingStatistics);
            dispatchEvent(TrtcDigStatistics.TrtcEventCode.EVENT_STATISTICS, "onStatistics", map, statisticsTimestamp);
            pendingStatistics = null;
        }
        if (pendingQuality != null) {
            Map<String, Object> map = new HashMap<>();
            map.put("localQuality", pendingQuality.localQuality);
            map.put("remoteQuality", pendingQuality.remoteQuality);
            dispatchEvent(TrtcDigStatistics.TrtcEventCode.EVENT_NETWORK_QUALITY, "onNetworkQuality", map, qualityTimestamp);
            pendingQuality = null;
        }
    }

    /**
     * Static, so it holds no reference to the manager and reaches it through the singleton field
     * instead; built with the no-argument Handler constructor, it uses the Looper of the thread
     * that creates it.
     */
    public static class ReportHandler extends Handler {
        @Override
        public void handleMessage(Message msg) {
            if (msg.what == MSG_REPORT) {
                instance.scheduleReport();
            }
        }
    }
}
