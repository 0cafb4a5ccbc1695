/*
 * Plain holder that pairs the local network quality with the per-remote-stream list from one
 * quality callback, stored as given without copying.
 */
package com.cydetec.sdk.trtc.stats.model;

import com.tencent.trtc.TRTCCloudDef;

import java.util.ArrayList;

public class NetworkQualityInfo {

    // 本地的网络质量
    public TRTCCloudDef.TRTCQuality localQuality;
    // 远端用户的网络质量情况
    public ArrayList<TRTCCloudDef.TRTCQuality> remoteQuality;

    public NetworkQualityInfo(TRTCCloudDef.TRTCQuality localQuality, ArrayList<TRTCCloudDef.TRTCQuality> remoteQuality) {
        this.localQuality = localQuality;
        this.remoteQuality = remoteQuality;
    }
}
