/*
 * A payload for statistics reports. It holds the room id, the user id and three integer counters
 * that TrtcDigManager.reportStat passes through unchanged for Gson to serialize.
 */
package com.cydetec.sdk.trtc.dig.event;

public class StatEvent {
    // 房间号
    private int sceneId;
    // 用户uuid
    private String userId;
    // 网络速度
    private int netSpeed;
    // 自适应调节
    private int autoAdjustBitRate;
    // 软编硬编
    private int videoEncodeAverage;

    public StatEvent(int sceneId, String userId, int netSpeed, int autoAdjustBitRate, int videoEncodeAverage) {
        this.sceneId = sceneId;
        this.userId = userId;
        this.netSpeed = netSpeed;
        this.autoAdjustBitRate = autoAdjustBitRate;
        this.videoEncodeAverage = videoEncodeAverage;
    }

}
