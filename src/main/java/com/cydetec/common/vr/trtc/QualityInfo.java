/*
 * Pairs the local TRTC quality with a list of remote qualities; the constructor keeps the given
 * references rather than copying them.
 */
package com.cydetec.common.vr.trtc;

import com.tencent.trtc.TRTCCloudDef;

import java.util.ArrayList;

public class QualityInfo {
    public TRTCCloudDef.TRTCQuality quality;
    public ArrayList<TRTCCloudDef.TRTCQuality> remoteQualities;

    public QualityInfo(TRTCCloudDef.TRTCQuality quality, ArrayList<TRTCCloudDef.TRTCQuality> remoteQualities) {
        this.quality = quality;
        this.remoteQualities = remoteQualities;
    }
}
