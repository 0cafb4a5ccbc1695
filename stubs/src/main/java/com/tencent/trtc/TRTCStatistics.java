/*
 * Plain public-field holders for whole-call, per-local-stream and per-remote-user statistics;
 * nothing here fills them, so unset fields stay 0 or null.
 */
package com.tencent.trtc;

import java.util.ArrayList;

/**
 * Stand-in for the TRTC SDK's statistics bean (LiteAVSDK_TRTC 13.2 fields; the project serialises
 * it to JSON, so the field names are kept).
 */
public class TRTCStatistics {
    public int appCpu;
    public int systemCpu;
    public int upLoss;
    public int downLoss;
    public int rtt;
    public int gatewayRtt;
    public long sendBytes;
    public long receiveBytes;
    public ArrayList<TRTCLocalStatistics> localArray;
    public ArrayList<TRTCRemoteStatistics> remoteArray;

    public TRTCStatistics() {
    }

    public static class TRTCLocalStatistics {
        public int width;
        public int height;
        public int frameRate;
        public int videoBitrate;
        public int audioSampleRate;
        public int audioBitrate;
        public int streamType;
        public int audioCaptureState;

        public TRTCLocalStatistics() {
        }
    }

    public static class TRTCRemoteStatistics {
        public String userId;
        public int audioPacketLoss;
        public int videoPacketLoss;
        public int width;
        public int height;
        public int frameRate;
        public int videoBitrate;
        public int audioSampleRate;
        public int audioBitrate;
        public int jitterBufferDelay;
        public int point2PointDelay;
        public int audioTotalBlockTime;
        public int audioBlockRate;
        public int videoTotalBlockTime;
        public int videoBlockRate;
        public int finalLoss;
        public int remoteNetworkUplinkLoss;
        public int remoteNetworkRTT;
        public int streamType;

        public TRTCRemoteStatistics() {
        }
    }
}
