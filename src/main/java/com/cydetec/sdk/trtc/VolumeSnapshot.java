/*
 * Pairs one volume callback's per-user list with its total volume; the list is held by reference,
 * as passed.
 */
package com.cydetec.sdk.trtc;

import com.tencent.trtc.TRTCCloudDef;

import java.util.ArrayList;

public class VolumeSnapshot {
  public ArrayList<TRTCCloudDef.TRTCVolumeInfo> userVolumes;
  public int totalVolume;

  public VolumeSnapshot(ArrayList<TRTCCloudDef.TRTCVolumeInfo> userVolumes, int totalVolume) {
    this.userVolumes = userVolumes;
    this.totalVolume = totalVolume;
  }
}
