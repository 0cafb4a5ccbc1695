/*
 * The top-level object of every record TrtcDigManager uploads. Gson emits its private fields as
 * keys, and the event object goes under payload with a millisecond timestamp.
 */
package com.cydetec.sdk.trtc.dig.event;

public class DigRecord {
    // 对应SDK名称
    private String sdkType;
    // 业务类型
    private int bizId;
    // 事件类别
    private int eventType;
    // 数据体，结构体，自定义字段
    private Object payload;
    // 记录生成时间，Unix时间戳，单位毫秒
    private long timestamp;

    public DigRecord(String sdkType, int bizId, int eventType, Object payload, long timestamp) {
        this.sdkType = sdkType;
        this.bizId = bizId;
        this.eventType = eventType;
        this.payload = payload;
        this.timestamp = timestamp;
    }

}
