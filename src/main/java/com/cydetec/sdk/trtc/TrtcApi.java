/*
 * Declares the room, publishing, audio, video, camera and effect operations of a real-time
 * audio/video client built on TRTCCloud. TrtcSdkManager implements it and forwards most calls to
 * the cloud passed to bindCloud. Around enterRoom and exitRoom it also adds volume, quality and
 * event reporting, so bindCloud must come first.
 */
package com.cydetec.sdk.trtc;

import android.content.Context;
import android.graphics.Bitmap;

import com.tencent.liteav.beauty.TXBeautyManager;
import com.tencent.rtmp.ui.TXCloudVideoView;
import com.tencent.trtc.TRTCCloud;
import com.tencent.trtc.TRTCCloudDef;
import com.tencent.trtc.TRTCCloudListener;

public interface TrtcApi {
  /**
   * Must precede every other call; isDebug is kept as the debug flag used for reporting.
   */
  void bindCloud(Context context, TRTCCloud cloud, boolean isDebug);
  /**
   * The listener is installed on the cloud only during enterRoom, so set it beforehand; if none is
   * set, a default reporting listener is created.
   */
  void setListener(TrtcSdkManager.TrtcEventListener listener);
  void switchRole(int role);
  /**
   * The string is passed unchanged to TRTCCloud.ConnectOtherRoom.
   */
  void connectOtherRoom(String userId);
  void disconnectOtherRoom();

  void setDefaultStreamRecvMode(boolean autoRecvAudio, boolean autoRecvVideo);
  void startPublishing(String streamId, int type);
  void stopPublishing();
  void startPublishCDNStream(TRTCCloudDef.TRTCPublishCDNParam param);
  void stopPublishCDNStream();
  void setMixTranscodingConfig(TRTCCloudDef.TRTCTranscodingConfig config);

  /**
   * 设置 SDK 的系统音量类型
   * @param volumeType 类型
   */
  void setSystemVolumeType(int volumeType);

  /**
   * 自定义采集：App 自己采集数据，再通过 sendCustomAudioData 和 sendCustomVideoData 向 SDK 发送
   */

  //自定义音频采集
  void enableCustomAudioCapture(boolean enable);
  //自定义视频采集
  void enableCustomVideoCapture(boolean enable);
  void sendCustomAudioData(TRTCCloudDef.TRTCAudioFrame frame);
  void sendCustomVideoData(TRTCCloudDef.TRTCVideoFrame frame);

  void setLocalViewFillMode(int mode);
  void setRemoteViewFillMode(String userId, int mode);
  void setLocalViewRotation(int rotation);
  void setRemoteViewRotation(String userId, int rotation);
  void setVideoEncoderRotation(int rotation);
  void setLocalViewMirror(int mirror);
  void setVideoEncoderMirror(boolean mirror);
  void setGSensorMode(int mode);
  /**
   * 开启大小画面双路编码模式
   */
  int enableSmallVideoStream(boolean enable, TRTCCloudDef.TRTCVideoEncParam smallVideoEncParam);

  /**
   * 设置订阅的视频流类型（高清 or 低清）
   *
   * @param userId 用户 ID
   * @param streamType 视频流类型
   * @return 函数调用结果
   */
  int setRemoteVideoStreamType(String userId, int streamType);

  /**
   * 选择默认优先接收大画面还是小画面
   *
   * @param streamType 视频流类型
   * @return 函数调用结果
   */
  int setPriorRemoteVideoStreamType(int streamType);

  /**
   * 截取视频画面
   */
  void snapshotVideo(String userId, int streamType, TRTCCloudListener.TRTCSnapshotListener listener);

  void startLocalPreview(boolean isFrontCamera, TXCloudVideoView view);
  void stopLocalPreview();
  void muteLocalVideo(boolean mute);

  void startRemoteView(String userId, TXCloudVideoView view);
  void stopRemoteView(String userId);
  void stopAllRemoteView();
  void muteRemoteVideoStream(String userId, boolean mute);
  void muteAllRemoteVideo(boolean mute);

  void setVideoEncoderParam(TRTCCloudDef.TRTCVideoEncParam param);
  void setNetworkQosParam(TRTCCloudDef.TRTCNetworkQosParam param);

  /**
   * appScene is kept and attached to every report sent during the session. The volume evaluation
   * interval is settled here from setVolumeInterval and the experiment flag.
   */
  void enterRoom(TRTCCloudDef.TRTCParams param, int scene, int appScene);
  /**
   * Also stops the periodic volume check and flushes the last unreported volume snapshot.
   */
  void exitRoom();

  /**
   * Interval in milliseconds for volume callbacks, read at enterRoom, so it only affects rooms
   * entered afterwards. Values below 100 do not enable evaluation unless the experiment supplies
   * an interval.
   */
  void setVolumeInterval(int interval);

  /**
   * Returns the TRTCCloud result code unchanged.
   */
  int startAudioRecording(TRTCCloudDef.TRTCAudioRecordingParams params);
  void stopAudioRecording();

  /**
   * 静音
   * 该函数可以控制在远端听来您的语音是否有声音，用于"开麦"和"闭麦"的控制
   */
  void muteLocalAudio(boolean mute);

  void muteRemoteAudio(String userId, boolean mute);
  void muteAllRemoteAudio(boolean mute);
  void setRemoteAudioVolume(String userId, int volume);
  void setAudioCaptureVolume(int volume);
  /**
   * Both getters read the live value from the cloud rather than a cached copy.
   */
  int getAudioCaptureVolume();
  void setAudioPlayoutVolume(int volume);
  int getAudioPlayoutVolume();
  void startLocalAudio();
  void stopLocalAudio();
  void setAudioRoute(int route);
  void enableEarMonitoring(boolean enable);

  void switchCamera();
  /**
   * The camera capability queries return the bound cloud's answer unchanged.
   */
  boolean isCameraZoomSupported();
  void setZoom(int distance);
  boolean isCameraTorchSupported();
  boolean enableTorch(boolean enabled);
  /**
   * Maps to TRTCCloud.isCameraFocusPositionInPreviewSupported.
   */
  boolean isCameraFocusPositionSupported();
  void setFocusPosition(int x, int y);
  boolean isCameraAutoFocusFaceModeSupported();

  /**
   * Returns the cloud's own beauty manager, not a wrapper.
   */
  TXBeautyManager getBeautyManager();

  //美颜
  void setBeautyStyle(int beautyStyle, int beauty, int white, int ruddiness);
  //水印
  void setWatermark(Bitmap image, int streamType, float x, float y, float width);
  void setFilter(Bitmap image);//设置滤镜
  void setFilterConcentration(float value);//设置滤镜浓度

  void startRemoteSubStreamView(String userId, TXCloudVideoView view);
  void stopRemoteSubStreamView(String userId);
  void setRemoteSubStreamViewFillMode(String userId, int mode);
  void setRemoteSubStreamViewRotation(String userId, int rotation);

  void showDebugView(int showType);
  void setDebugViewMargin(String userId, TRTCCloud.TRTCViewMargin margin);
  void callExperimentalAPI(String jsonString);
}
