/*
 * Plain holder for one volume callback: each member's volume list plus the mixed total, both
 * stored as given without copying.
 */
package com.cydetec.sdk.trtc.stats.model;

import com.tencent.trtc.TRTCCloudDef;

import java.util.ArrayList;

public class VoiceVolumeInfo {

    // 每个成员的音量
    public ArrayList<TRTCCloudDef.TRTCVolumeInfo> userVolumes;
    // 混音后的总音量
    public int totalVolume;

    public VoiceVolumeInfo(ArrayList<TRTCCloudDef.TRTCVolumeInfo> userVolumes, int totalVolume) {
        this.userVolumes = userVolumes;
        this.totalVolume = totalVolume;
    }
}
