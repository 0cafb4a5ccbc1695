/*
 * Declares only abstract methods and a no-argument constructor, so a call does nothing here and
 * what it does comes entirely from the subclass.
 */
package com.tencent.trtc;

import android.graphics.Bitmap;

import com.tencent.rtmp.ui.TXCloudVideoView;

/**
 * Stand-in for the TRTC SDK's older cloud members (LiteAVSDK_TRTC 13.2 signatures), only those the
 * project calls. {@link StandInTRTCCloud} implements them.
 */
public abstract class DeprecatedTRTCCloud {

    public DeprecatedTRTCCloud() {
    }

    public abstract void setListener(TRTCCloudListener listener);

    public abstract void setBeautyStyle(int style, int beauty, int white, int ruddiness);

    public abstract void setFilter(Bitmap image);

    public abstract void setFilterConcentration(float concentration);

    public abstract void enableAudioEarMonitoring(boolean enable);

    public abstract void enableAudioVolumeEvaluation(int intervalMs);

    public abstract void switchCamera();

    public abstract boolean isCameraZoomSupported();

    public abstract void setZoom(int distance);

    public abstract boolean isCameraTorchSupported();

    public abstract boolean enableTorch(boolean enable);

    public abstract boolean isCameraFocusPositionInPreviewSupported();

    public abstract void setFocusPosition(int x, int y);

    public abstract boolean isCameraAutoFocusFaceModeSupported();

    public abstract void setSystemVolumeType(int type);

    public abstract void startLocalAudio();

    public abstract void startRemoteView(String userId, TXCloudVideoView view);

    public abstract void stopRemoteView(String userId);

    public abstract void setLocalViewFillMode(int mode);

    public abstract void setLocalViewRotation(int rotation);

    public abstract void setLocalViewMirror(int mirrorType);

    public abstract void setRemoteViewFillMode(String userId, int mode);

    public abstract void setRemoteViewRotation(String userId, int rotation);

    public abstract void startRemoteSubStreamView(String userId, TXCloudVideoView view);

    public abstract void stopRemoteSubStreamView(String userId);

    public abstract void setRemoteSubStreamViewFillMode(String userId, int mode);

    public abstract void setRemoteSubStreamViewRotation(String userId, int rotation);

    public abstract int setPriorRemoteVideoStreamType(int streamType);

    public abstract void enableCustomVideoCapture(boolean enable);

    public abstract void sendCustomVideoData(TRTCCloudDef.TRTCVideoFrame frame);

    public abstract void muteLocalVideo(boolean mute);

    public abstract void muteRemoteVideoStream(String userId, boolean mute);

    public abstract void snapshotVideo(String userId, int streamType, TRTCCloudListener.TRTCSnapshotListener listener);

    public abstract void setVideoEncoderRotation(int rotation);

    public abstract void setVideoEncoderMirror(boolean mirror);

    public abstract void setGSensorMode(int mode);

    public abstract void startPublishing(String streamId, int streamType);

    public abstract void stopPublishing();

    public abstract void startPublishCDNStream(TRTCCloudDef.TRTCPublishCDNParam param);

    public abstract void stopPublishCDNStream();

    public abstract void setMixTranscodingConfig(TRTCCloudDef.TRTCTranscodingConfig config);
}
