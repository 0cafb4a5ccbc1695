/*
 * A payload for quality reports. It holds the room id, the user id, the local TRTC quality object
 * and the list of remote quality objects as given, and Gson serializes those objects' fields when
 * the record is built.
 */
package com.cydetec.sdk.trtc.dig.event;

import com.tencent.trtc.TRTCCloudDef;

import java.util.ArrayList;

@SuppressWarnings("SpellCheckingInspection")
public class QualityEvent {
    // 房间号
    private int sceneId;
    // 用户uuid
    private String userId;
    // 本地质量
    private TRTCCloudDef.TRTCQuality quality;
    // 远端质量数组
    private ArrayList<TRTCCloudDef.TRTCQuality> remoteQualities;

    public QualityEvent(int sceneId, String userId, TRTCCloudDef.TRTCQuality quality, ArrayList<TRTCCloudDef.TRTCQuality> remoteQualities) {
        this.sceneId = sceneId;
        this.userId = userId;
        this.quality = quality;
        this.remoteQualities = remoteQualities;
    }

}
