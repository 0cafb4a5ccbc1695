/*
 * Declares as abstract methods the cloud calls the code relies on, and hands out one lazily
 * created shared instance per process from a synchronized factory.
 */
package com.tencent.trtc;

import android.content.Context;
import android.graphics.Bitmap;

import com.tencent.liteav.beauty.TXBeautyManager;
import com.tencent.rtmp.ui.TXCloudVideoView;

/**
 * Stand-in for the TRTC SDK's cloud object (LiteAVSDK_TRTC 13.2 signatures), only the members the
 * project calls. The shared instance is a {@link StandInTRTCCloud}.
 */
public abstract class TRTCCloud extends DeprecatedTRTCCloud {
    private static TRTCCloud sInstance;

    public TRTCCloud() {
    }

    public static synchronized TRTCCloud sharedInstance(Context context) {
        // The context is used only on the first call; later calls return the same object whatever
        // context they pass.
        if (sInstance == null) {
            sInstance = new StandInTRTCCloud(context);
        }
        return sInstance;
    }

    public abstract void enterRoom(TRTCCloudDef.TRTCParams params, int scene);

    public abstract void exitRoom();

    public abstract void switchRole(int role);

    public abstract void ConnectOtherRoom(String param);

    public abstract void DisconnectOtherRoom();

    public abstract void setDefaultStreamRecvMode(boolean autoRecvAudio, boolean autoRecvVideo);

    public abstract void startLocalPreview(boolean frontCamera, TXCloudVideoView view);

    public abstract void stopLocalPreview();

    public abstract void stopAllRemoteView();

    public abstract void muteAllRemoteVideoStreams(boolean mute);

    public abstract void setVideoEncoderParam(TRTCCloudDef.TRTCVideoEncParam param);

    public abstract void setNetworkQosParam(TRTCCloudDef.TRTCNetworkQosParam param);

    public abstract int enableEncSmallVideoStream(boolean enable, TRTCCloudDef.TRTCVideoEncParam smallVideoEncParam);

    public abstract int setRemoteVideoStreamType(String userId, int streamType);

    public abstract void stopLocalAudio();

    public abstract void muteLocalAudio(boolean mute);

    public abstract void muteRemoteAudio(String userId, boolean mute);

    public abstract void muteAllRemoteAudio(boolean mute);

    public abstract void setAudioRoute(int route);

    public abstract void setRemoteAudioVolume(String userId, int volume);

    public abstract void setAudioCaptureVolume(int volume);

    public abstract int getAudioCaptureVolume();

    public abstract void setAudioPlayoutVolume(int volume);

    public abstract int getAudioPlayoutVolume();

    public abstract int startAudioRecording(TRTCCloudDef.TRTCAudioRecordingParams params);

    public abstract void stopAudioRecording();

    public abstract TXBeautyManager getBeautyManager();

    public abstract void setWatermark(Bitmap image, int streamType, float x, float y, float width);

    public abstract void enableCustomAudioCapture(boolean enable);

    public abstract void sendCustomAudioData(TRTCCloudDef.TRTCAudioFrame frame);

    public abstract void showDebugView(int showType);

    public abstract void setDebugViewMargin(String userId, TRTCViewMargin margin);

    public abstract String callExperimentalAPI(String jsonStr);

    public static class TRTCViewMargin {
        public float leftMargin;
        public float topMargin;
        public float rightMargin;
        public float bottomMargin;

        public TRTCViewMargin(float leftMargin, float topMargin, float rightMargin, float bottomMargin) {
            this.leftMargin = leftMargin;
            this.topMargin = topMargin;
            this.rightMargin = rightMargin;
            this.bottomMargin = bottomMargin;
        }
    }
}
