/*
 * A payload for volume reports. It holds the room id, the user id, the per-user volume list and
 * total from a VolumeSnapshot, the device voice-call volume and a boolean flag, all serialized by
 * Gson under these field names.
 */
package com.cydetec.sdk.trtc.dig.event;

import com.tencent.trtc.TRTCCloudDef;

import java.util.ArrayList;

public class VolumeEvent {
    // 房间号
    private int sceneId;
    // 用户uuid
    private String userId;
    // 声音信息
    private ArrayList<TRTCCloudDef.TRTCVolumeInfo> userVolumes;
    // 总音量
    private int totalVolume;
    // 通话音量
    private int callVolume;
    // 是否本地
    private boolean isLocal;

    public VolumeEvent(int sceneId, String userId, ArrayList<TRTCCloudDef.TRTCVolumeInfo> userVolumes, int totalVolume, int callVolume, boolean isLocal) {
        this.sceneId = sceneId;
        this.userId = userId;
        this.userVolumes = userVolumes;
        this.totalVolume = totalVolume;
        this.callVolume = callVolume;
        this.isLocal = isLocal;
    }

}
