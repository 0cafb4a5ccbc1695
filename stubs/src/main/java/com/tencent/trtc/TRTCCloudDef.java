package com.tencent.trtc;

import java.util.ArrayList;

/**
 * Stand-in for the TRTC SDK's definitions (LiteAVSDK_TRTC 13.2): the constants and parameter beans
 * the project uses, with their SDK field names (several are serialised to JSON).
 */
public class TRTCCloudDef {
    public static final int TRTC_AUDIO_ROUTE_SPEAKER = 0;
    public static final int TRTC_AUDIO_ROUTE_EARPIECE = 1;

    public static final int TRTC_QUALITY_Excellent = 1;
    public static final int TRTC_QUALITY_Down = 6;

    public static class TRTCParams {
        public int sdkAppId;
        public String userId;
        public String userSig;
        public int roomId;
        public String strRoomId;
        public int role;
        public String streamId;
        public String userDefineRecordId;
        public String privateMapKey;
        public String businessInfo;

        public TRTCParams() {
        }
    }

    public static class TRTCQuality {
        public String userId;
        public int quality;

        public TRTCQuality() {
        }
    }

    public static class TRTCVolumeInfo {
        public String userId;
        public int volume;
        public int vad;
        public float pitch;
        public float[] spectrumData;

        public TRTCVolumeInfo() {
        }
    }

    public static class TRTCTranscodingConfig {
        public int mode;
        public int appId;
        public int bizId;
        public int videoWidth;
        public int videoHeight;
        public int videoBitrate;
        public int videoFramerate;
        public int videoGOP;
        public int backgroundColor;
        public String backgroundImage;
        public int audioSampleRate;
        public int audioBitrate;
        public int audioChannels;
        public int audioCodec;
        public ArrayList<TRTCMixUser> mixUsers;
        public String streamId;
        public String videoSeiParams;

        public TRTCTranscodingConfig() {
        }
    }

    public static class TRTCMixUser {
        public String userId;
        public String roomId;
        public int x;
        public int y;
        public int width;
        public int height;
        public int zOrder;
        public int streamType;
        public boolean pureAudio;
        public int inputType;
        public int renderMode;
        public int soundLevel;
        public String image;

        public TRTCMixUser() {
        }
    }

    /** 16-bit PCM; the stand-in measures the level of {@code data} for the volume callbacks. */
    public static class TRTCAudioFrame {
        public byte[] data;
        public int sampleRate;
        public int channel;
        public long timestamp;

        public TRTCAudioFrame() {
        }
    }

    public static class TRTCAudioRecordingParams {
        public String filePath;

        public TRTCAudioRecordingParams() {
        }
    }

    /**
     * No fields in this stub, unlike the SDK's, which carries pixel format, buffer type, data,
     * width, height, timestamp and rotation.
     */
    public static class TRTCVideoFrame {
        public TRTCVideoFrame() {
        }
    }

    /**
     * Empty here; the SDK's class carries resolution, frame rate and bitrate settings.
     */
    public static class TRTCVideoEncParam {
        public TRTCVideoEncParam() {
        }
    }

    /**
     * Empty here; the SDK's has preference and controlMode.
     */
    public static class TRTCNetworkQosParam {
        public TRTCNetworkQosParam() {
        }
    }

    /**
     * Empty here; the SDK's has appId, bizId and url.
     */
    public static class TRTCPublishCDNParam {
        public TRTCPublishCDNParam() {
        }
    }
}
