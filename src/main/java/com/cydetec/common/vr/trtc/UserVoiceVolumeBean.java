/*
 * Carries per-user TRTC volume entries and a total volume; RtcDigManager copies the list before
 * putting it into a report event.
 */
package com.cydetec.common.vr.trtc;

import android.support.annotation.Keep;

import com.tencent.trtc.TRTCCloudDef;

import java.util.ArrayList;

@Keep
public class UserVoiceVolumeBean {
    public ArrayList<TRTCCloudDef.TRTCVolumeInfo> userVolumes;
    public int totalVolume;

    public UserVoiceVolumeBean(ArrayList<TRTCCloudDef.TRTCVolumeInfo> userVolumes, int totalVolume) {
        this.userVolumes = userVolumes;
        this.totalVolume = totalVolume;
    }
}
