/*
 * Wraps one TRTCCloud as a process-wide singleton, forwarding most calls directly and adding
 * telemetry through TrtcDigManager. enterRoom records the room, user and scene. It installs a
 * listener whose callbacks route errors, warnings, timings, network quality, statistics and voice
 * volume back into this instance's report methods. It also picks the volume evaluation interval
 * from setVolumeInterval and an A/B experiment value. When the experiment interval exceeds the SDK
 * callback interval, a Handler loop reports only the newest volume snapshot once per experiment
 * interval. exitRoom stops that loop and flushes the remaining snapshot.
 */
package com.cydetec.sdk.trtc;

import android.content.Context;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;

import com.cydetec.sdk.trtc.dig.TrtcDigManager;
import com.tencent.liteav.beauty.TXBeautyManager;
import com.tencent.rtmp.ui.TXCloudVideoView;
import com.tencent.trtc.TRTCCloud;
import com.tencent.trtc.TRTCCloudDef;
import com.tencent.trtc.TRTCCloudListener;
import com.tencent.trtc.TRTCStatistics;

import java.util.ArrayList;
import java.util.Map;

/**
 * Most methods call cloud without a null check, so bindCloud must run first; only enterRoom,
 * exitRoom and muteLocalAudio tolerate a missing cloud.
 */
public class TrtcSdkManager implements TrtcApi {

  private static final String TAG = "TRtcDigSdkManager";
  private static final int MSG_CHECK_VOLUME = 1;
  /**
   * volatile, so the double-checked lazy creation in getInstance publishes a fully built instance.
   */
  private static volatile TrtcSdkManager sInstance;

  private Context mContext;
  private TRTCCloud cloud;
  /**
   * Scene code attached to every report; replaced by the appScene argument of each enterRoom.
   */
  private int appScene = 1;
  /**
   * Passed to TrtcDigManager.setDebug before each report; stays true until bindCloud overrides it.
   */
  private boolean debugMode = true;
  private TRTCCloudListener listener;
  /**
   * Interval in ms for SDK volume callbacks. It is 300 by default, and enterRoom replaces it with
   * at least 100 when it starts below 100 and the experiment enables reporting.
   */
  private int volumeInterval = 300;
  /**
   * True when the experiment value is non-empty and the resulting interval is positive;
   * reportVolume and reportAndClear do nothing while it is false.
   */
  private boolean enableVolumeEvaluation;
  private boolean localMuted;
  /**
   * Built with the no-argument Handler constructor, so it runs on the Looper of whichever thread
   * first calls getInstance, and that thread must have one.
   */
  private VolumeHandler handler = new VolumeHandler();
  /**
   * True when reports are batched by the Handler loop instead of sent on each volume callback.
   */
  private boolean needsDelayedCheck;
  /**
   * Experiment interval in ms; it is also the period of the Handler check loop.
   */
  private int parsedInterval;
  /**
   * Guards checkVolume against running again while a run is still in progress.
   */
  private boolean isCheckingVolume;
  /**
   * Latest volume callback data, cleared to null after each report so a snapshot is sent at most
   * once.
   */
  private VolumeSnapshot volumeInfo;
  /**
   * roomId and userId are copied from the enter params and attached to every report.
   */
  private int roomId;
  private String userId;

  public static TrtcSdkManager getInstance() {
    if (sInstance == null) {
      synchronized (TrtcSdkManager.class) {
        if (sInstance == null) {
          sInstance = new TrtcSdkManager();
        }
      }
    }
    return sInstance;
  }

  private TrtcSdkManager() {

  }

  /**
   * Only stores references; nothing is configured on the cloud until enterRoom.
   */
  public void bindCloud(Context context, TRTCCloud cloud, boolean isDebug) {
    mContext = context;
    this.cloud = cloud;
    debugMode = isDebug;
  }

  /**
   * Takes effect at the next enterRoom, which hands the listener to the cloud.
   */
  public void setListener(TrtcEventListener listener) {
    this.listener = listener;
  }

  public void switchRole(int role) {
    cloud.switchRole(role);
  }

  /**
   * 连麦
   */
  @Override
  public void connectOtherRoom(String otherRoomUserParam) {
    cloud.ConnectOtherRoom(otherRoomUserParam);
  }

  public void disconnectOtherRoom() {
    cloud.DisconnectOtherRoom();
  }

  /**
   * @param autoRecvAudio 自动接收音频
   * @param autoRecvVideo 自动接收视频
   */
  @Override
  public void setDefaultStreamRecvMode(boolean autoRecvAudio, boolean autoRecvVideo) {
    cloud.setDefaultStreamRecvMode(autoRecvAudio, autoRecvVideo);
  }

  public void startPublishing(String streamId, int streamType) {
    cloud.startPublishing(streamId, streamType);
  }

  public void stopPublishing() {
    cloud.stopPublishing();
  }

  public void startPublishCDNStream(TRTCCloudDef.TRTCPublishCDNParam param) {
    cloud.startPublishCDNStream(param);
  }

  public void stopPublishCDNStream() {
    cloud.stopPublishCDNStream();
  }

  public void setMixTranscodingConfig(TRTCCloudDef.TRTCTranscodingConfig config) {
    cloud.setMixTranscodingConfig(config);
  }

  public void startLocalPreview(boolean isFrontCamera, TXCloudVideoView view) {
    cloud.startLocalPreview(isFrontCamera, view);
  }

  public void enterRoom(TRTCCloudDef.TRTCParams params, int scene, final int appScene) {
    if (cloud == null) {
      return;
    }
    // Captured before entering so every report from this session carries the same room, user and
    // scene.
    userId = params.userId;
    roomId = params.roomId;
    this.appScene = appScene;
    // A default listener keeps the reporting callbacks working when the caller set none.
    if (listener == null) {
      listener = new TrtcEventListener();
    }
    cloud.setListener(listener);
    // Must run before the interval checks below, which read the parsedInterval and
    // enableVolumeEvaluation that it sets.
    syncProtocol();
    // With the default 300 and an experiment value of 1000, evaluation runs every 300 ms,
    // needsDelayedCheck is true and the first batched report comes 1000 ms later. With an
    // experiment value of 200, each callback reports at once.
    if (volumeInterval >= 100) {
      cloud.enableAudioVolumeEvaluation(volumeInterval);
    } else if (enableVolumeEvaluation) {
      volumeInterval = parsedInterval < 100 ? 100 : parsedInterval;
      cloud.enableAudioVolumeEvaluation(volumeInterval);
    }
    needsDelayedCheck = parsedInterval > volumeInterval;
    if (needsDelayedCheck) {
      // Starts the check loop, which checkVolume keeps rescheduling until exitRoom clears the
      // Handler.
      handler.sendEmptyMessageDelayed(MSG_CHECK_VOLUME, parsedInterval);
    }
    // Entering happens last so the listener and volume evaluation are in place for the first
    // callbacks.
    cloud.enterRoom(params, scene);
  }

  public void exitRoom() {
    if (cloud != null) {
      cloud.exitRoom();
    }
    // Removing every pending message ends the periodic volume check before the final flush.
    if (handler != null) {
      handler.removeCallbacksAndMessages(null);
    }
    // Sends the last snapshot still held, if any.
    reportAndClear();
  }

  public void setVolumeInterval(int interval) {
    // Read only at the next enterRoom.
    this.volumeInterval = interval;
  }

  public int startAudioRecording(TRTCCloudDef.TRTCAudioRecordingParams params) {
    return cloud.startAudioRecording(params);
  }

  public void stopAudioRecording() {
    cloud.stopAudioRecording();
  }

  public void muteLocalAudio(boolean muted) {
    if (cloud != null) {
      // localMuted is updated only when a cloud is bound, and it is attached to every volume
      // report.
      localMuted = muted;
      cloud.muteLocalAudio(localMuted);
    }
  }

  public void setSystemVolumeType(int volumeType) {
    cloud.setSystemVolumeType(volumeType);
  }

  public void enableEarMonitoring(boolean enable) {
    cloud.enableAudioEarMonitoring(enable);
  }

  public void switchCamera() {
    cloud.switchCamera();
  }

  public boolean isCameraZoomSupported() {
    return cloud.isCameraZoomSupported();
  }

  public void setZoom(int distance) {
    cloud.setZoom(distance);
  }

  public boolean isCameraTorchSupported() {
    return cloud.isCameraTorchSupported();
  }

  public boolean enableTorch(boolean enabled) {
    return cloud.enableTorch(enabled);
  }

  public boolean isCameraFocusPositionSupported() {
    return cloud.isCameraFocusPositionInPreviewSupported();
  }

  public void setFocusPosition(int x, int y) {
    cloud.setFocusPosition(x, y);
  }

  public boolean isCameraAutoFocusFaceModeSupported() {
    return cloud.isCameraAutoFocusFaceModeSupported();
  }

  public TXBeautyManager getBeautyManager() {
    return cloud.getBeautyManager();
  }

  public void setFilter(Bitmap image) {
    cloud.setFilter(image);
  }

  public void setFilterConcentration(float value) {
    cloud.setFilterConcentration(value);
  }

  public void setWatermark(Bitmap image, int streamType, float x, float y, float width) {
    cloud.setWatermark(image, streamType, x, y, width);
  }

  public void startRemoteSubStreamView(String userId, TXCloudVideoView view) {
    cloud.startRemoteSubStreamView(userId, view);
  }

  public void stopRemoteSubStreamView(String userId) {
    cloud.stopRemoteSubStreamView(userId);
  }

  public void setRemoteSubStreamViewFillMode(String userId, int mode) {
    cloud.setRemoteSubStreamViewFillMode(userId, mode);
  }

  public void setRemoteSubStreamViewRotation(String userId, int rotation) {
    cloud.setRemoteSubStreamViewRotation(userId, rotation);
  }

  public void callExperimentalAPI(String jsonString) {
    cloud.callExperimentalAPI(jsonString);
  }

  public void enableCustomAudioCapture(boolean enable) {
    cloud.enableCustomAudioCapture(enable);
  }

  public void enableCustomVideoCapture(boolean enable) {
    cloud.enableCustomVideoCapture(enable);
  }

  public void sendCustomAudioData(TRTCCloudDef.TRTCAudioFrame frame) {
    cloud.sendCustomAudioData(frame);
  }

  public void sendCustomVideoData(TRTCCloudDef.TRTCVideoFrame frame) {
    cloud.sendCustomVideoData(frame);
  }

  public void showDebugView(int showType) {
    cloud.showDebugView(showType);
  }

  public void setDebugViewMargin(String userId, TRTCCloud.TRTCViewMargin margin) {
    cloud.setDebugViewMargin(userId, margin);
  }

  public void setBeautyStyle(int beautyStyle, int beauty, int white, int ruddiness) {
    cloud.setBeautyStyle(beautyStyle, beauty, white, ruddiness);
  }

  /**
   * setPreviewFillMode and setPreviewRotation call the same cloud methods as setLocalViewFillMode
   * and setLocalViewRotation.
   */
  public void setPreviewFillMode(int mode) {
    cloud.setLocalViewFillMode(mode);
  }

  public void setPreviewRotation(int rotation) {
    cloud.setLocalViewRotation(rotation);
  }

  public void setAudioRoute(int route) {
    cloud.setAudioRoute(route);
  }

  public void muteRemoteAudio(String userId, boolean mute) {
    cloud.muteRemoteAudio(userId, mute);
  }

  public void muteAllRemoteAudio(boolean mute) {
    cloud.muteAllRemoteAudio(mute);
  }

  public void setRemoteAudioVolume(String userId, int volume) {
    cloud.setRemoteAudioVolume(userId, volume);
  }

  public void setAudioCaptureVolume(int volume) {
    cloud.setAudioCaptureVolume(volume);
  }

  public int getAudioCaptureVolume() {
    return cloud.getAudioCaptureVolume();
  }

  public void setAudioPlayoutVolume(int volume) {
    cloud.setAudioPlayoutVolume(volume);
  }

  public int getAudioPlayoutVolume() {
    return cloud.getAudioPlayoutVolume();
  }

  public void startLocalAudio() {
    cloud.startLocalAudio();
  }

  public void stopLocalAudio() {
    cloud.stopLocalAudio();
  }

  public void stopLocalPreview() {
    cloud.stopLocalPreview();
  }

  public void muteLocalVideo(boolean muted) {
    cloud.muteLocalVideo(muted);
  }

  public void startRemoteView(String userId, TXCloudVideoView view) {
    cloud.startRemoteView(userId, view);
  }

  public void stopRemoteView(String userId) {
    cloud.stopRemoteView(userId);
  }

  public void stopAllRemoteView() {
    cloud.stopAllRemoteView();
  }

  public void muteRemoteVideoStream(String userId, boolean mute) {
    cloud.muteRemoteVideoStream(userId, mute);
  }

  public void muteAllRemoteVideo(boolean mute) {
    cloud.muteAllRemoteVideoStreams(mute);
  }

  public void setVideoEncoderParam(TRTCCloudDef.TRTCVideoEncParam param) {
    cloud.setVideoEncoderParam(param);
  }

  @Override
  public void setNetworkQosParam(TRTCCloudDef.TRTCNetworkQosParam param) {
    cloud.setNetworkQosParam(param);
  }

  public void setLocalViewFillMode(int mode) {
    cloud.setLocalViewFillMode(mode);
  }

  public void setRemoteViewFillMode(String userId, int mode) {
    cloud.setRemoteViewFillMode(userId, mode);
  }

  public void setLocalViewRotation(int rotation) {
    cloud.setLocalViewRotation(rotation);
  }

  public void setRemoteViewRotation(String userId, int rotation) {
    cloud.setRemoteViewRotation(userId, rotation);
  }

  public void setVideoEncoderRotation(int rotation) {
    cloud.setVideoEncoderRotation(rotation);
  }

  public void setLocalViewMirror(int mirrorType) {
    cloud.setLocalViewMirror(mirrorType);
  }

  public void setVideoEncoderMirror(boolean mirror) {
    cloud.setVideoEncoderMirror(mirror);
  }

  public void setGSensorMode(int mode) {
    cloud.setGSensorMode(mode);
  }

  public int enableSmallVideoStream(boolean enable, TRTCCloudDef.TRTCVideoEncParam smallVideoEncParam) {
    return cloud.enableEncSmallVideoStream(enable, smallVideoEncParam);
  }

  public int setRemoteVideoStreamType(String userId, int streamType) {
    return cloud.setRemoteVideoStreamType(userId, streamType);
  }

  public int setPriorRemoteVideoStreamType(int streamType) {
    return cloud.setPriorRemoteVideoStreamType(streamType);
  }

  public void snapshotVideo(String userId, int streamType, TRTCCloudListener.TRTCSnapshotListener listener) {
    cloud.snapshotVideo(userId, streamType, listener);
  }

  /**
   * An empty value turns reporting off and leaves parsedInterval as it was. A non-numeric value
   * falls back to volumeInterval, and reporting turns on only for a positive result, so "0"
   * disables it.
   */
  private void syncProtocol() {
    String timeIntervalStr = AbTestConfig.getTimeInterval();
    if (TextUtils.isEmpty(timeIntervalStr)) {
      enableVolumeEvaluation = false;
      return;
    }
    try {
      parsedInterval = Integer.parseInt(timeIntervalStr);
    } catch (Exception e) {
      parsedInterval = volumeInterval;
    }
    enableVolumeEvaluation = parsedInterval > 0;
  }

  private void reportVolume() {
    if (!enableVolumeEvaluation || volumeInfo == null) {
      return;
    }
    // Each report method repeats setDebug and init with the stored context before sending, rather
    // than initialising once.
    TrtcDigManager.setDebug(debugMode);
    TrtcDigManager.init(mContext);
    TrtcDigManager.reportVolume(mContext, appScene, volumeInfo, roomId, userId, localMuted);
    // Clearing the snapshot keeps the next callback or check from sending the same data again.
    volumeInfo = null;
  }

  /**
   * Same as reportVolume but passes an extra false to TrtcDigManager.reportVolume; it is called
   * only from exitRoom.
   */
  private void reportAndClear() {
    if (!enableVolumeEvaluation || volumeInfo == null) {
      return;
    }
    TrtcDigManager.setDebug(debugMode);
    TrtcDigManager.init(mContext);
    TrtcDigManager.reportVolume(mContext, appScene, volumeInfo, roomId, userId, localMuted, false);
    volumeInfo = null;
  }

  private void checkVolume() {
    if (isCheckingVolume) {
      return;
    }
    isCheckingVolume = true;
    // Dropping any pending check before rescheduling keeps exactly one check queued.
    handler.removeMessages(MSG_CHECK_VOLUME);
    reportVolume();
    // Rescheduling after each report makes the loop repeat every parsedInterval ms until exitRoom
    // removes it.
    handler.sendEmptyMessageDelayed(MSG_CHECK_VOLUME, parsedInterval);
    isCheckingVolume = false;
  }

  private void reportTimedEvent(String event, long statusCode, boolean success) {
    TrtcDigManager.setDebug(debugMode);
    TrtcDigManager.init(mContext);
    TrtcDigManager.reportDelay(appScene, roomId, userId, event, statusCode, success);
  }

  private void reportEventWithParams(String event, Map<String, Object> params) {
    TrtcDigManager.setDebug(debugMode);
    TrtcDigManager.init(mContext);
    TrtcDigManager.reportEvent(appScene, roomId, userId, event, params);
  }

  private void reportQuality(TRTCCloudDef.TRTCQuality local,
                             ArrayList<TRTCCloudDef.TRTCQuality> remote) {
    TrtcDigManager.setDebug(debugMode);
    TrtcDigManager.init(mContext);
    TrtcDigManager.reportQuality(appScene, roomId, userId, local, remote);
  }

  private void reportStats(int delay, int upLoss, int downLoss) {
    TrtcDigManager.setDebug(debugMode);
    TrtcDigManager.init(mContext);
    TrtcDigManager.reportStat(appScene, roomId, userId, delay, upLoss, downLoss);
  }

  private void reportWarningEvent(String sub, String event, int code) {
    TrtcDigManager.setDebug(debugMode);
    TrtcDigManager.init(mContext);
    TrtcDigManager.reportWarning(appScene, roomId, userId, sub, event, code);

  }

  /**
   * Default listener; every callback reaches the singleton through sInstance, so it assumes
   * getInstance has already created it.
   */
  public static class TrtcEventListener extends TRTCCloudListener {
    private static final String TAG = "TRtcDigSdkManager";

    @Override
    public void onEnterRoom(long elapsed) {
      // The elapsed value goes into reportDelay's statusCode slot, with success fixed to true.
      sInstance.reportTimedEvent("enterRoom", elapsed, true);
    }

    @Override
    public void onError(int errCode, String warnMsg, Bundle extraInfo) {
      // Errors and warnings share reportWarning and are told apart by its first argument.
      sInstance.reportWarningEvent("error", warnMsg, errCode);
    }

    @Override
    public void onWarning(int warningCode, String warningMsg, Bundle extraInfo) {
      sInstance.reportWarningEvent("warning", warningMsg, warningCode);
    }

    @Override
    public void onExitRoom(int elapsed) {
      // Exit reports use the same path as enter, with success fixed to false.
      sInstance.reportTimedEvent("exitRoom", elapsed, false);
    }

    public void handleIdleEvent() {
    }

    public void handleUserAvailable(String userId, boolean available) {
    }

    @Override
    public void onConnectionLost() {
      sInstance.reportEventWithParams("connectionLost", null);
    }

    @Override
    public void onTryToReconnect() {
      sInstance.reportEventWithParams("tryToReconnect", null);
    }

    @Override
    public void onConnectionRecovery() {
      sInstance.reportEventWithParams("connectionRecovery", null);
    }

    public void handlePendingEvent() {
    }

    public void handleErrorCode(int errCode, String errMsg) {
    }

    public void handleQualityChange(int quality, int elapsed) {
    }

    public void handleUserNotice(String userId) {
    }

    public void handleUserUpdate(String userId) {
    }

    /**
     * 保存最新的音量信息，未开启延迟检查时立即上报
     */
    @Override
    public void onUserVoiceVolume(ArrayList<TRTCCloudDef.TRTCVolumeInfo> userVolumes, int totalVolume) {
      // Each callback replaces the previous snapshot, so under delayed checks only the newest one
      // per period is sent.
      sInstance.volumeInfo = new VolumeSnapshot(userVolumes, totalVolume);
      if (!sInstance.needsDelayedCheck) {
        sInstance.reportVolume();
      }
    }

    @Override
    public void onNetworkQuality(TRTCCloudDef.TRTCQuality localQuality, ArrayList<TRTCCloudDef.TRTCQuality> remoteQuality) {
      sInstance.reportQuality(localQuality, remoteQuality);
    }

    @Override
    public void onRemoteUserLeaveRoom(String userId, int reason) {
      super.onRemoteUserLeaveRoom(userId, reason);
    }

    @Override
    public void onStatistics(TRTCStatistics statis) {
      if (statis != null) {
        // rtt is reported as the delay value, alongside upstream and downstream loss.
        sInstance.reportStats(statis.rtt, statis.upLoss, statis.downLoss);
      }
    }

  }

  /**
   * Handles only MSG_CHECK_VOLUME, routing it to the singleton's checkVolume.
   */
  private static class VolumeHandler extends Handler {
    @Override
    public void handleMessage(Message msg) {
      switch (msg.what) {
        case MSG_CHECK_VOLUME:
          sInstance.checkVolume();
          break;
      }
    }
  }
}
