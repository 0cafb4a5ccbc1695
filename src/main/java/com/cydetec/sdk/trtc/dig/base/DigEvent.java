/*
 * A mutable envelope that DigReporter fills and Gson serializes, with the private field names
 * becoming JSON keys. The constructor fixes the protocol version and the app and user identity.
 * eventType, params and eventTime are rewritten on one shared instance for every report, so until
 * the first report they read 0, null and 0. getParams returns the map typed as Object.
 */
package com.cydetec.sdk.trtc.dig.base;

import java.util.Map;

public class DigEvent {
    // 事件类型
    private int eventType;
    // 应用ID
    private String appId;
    // 应用Key
    private String appKey;
    // 用户ID
    private String identifier;
    // 上传的数据
    private Map<String, Object> params;
    // 协议版本
    private int protocolVersion;
    // 事件产生的时间
    private long eventTime;

    public DigEvent(int protocolVersion, String appId, String appKey, String identifier) {
        this.protocolVersion = protocolVersion;
        this.appId = appId;
        this.appKey = appKey;
        this.identifier = identifier;
    }

    public String getAppId() {
        return appId;
    }

    public void setAppId(String appId) {
        this.appId = appId;
    }

    public String getAppKey() {
        return appKey;
    }

    public void setAppKey(String appKey) {
        this.appKey = appKey;
    }

    public int getEventType() {
        return eventType;
    }

    public void setEventType(int eventType) {
        this.eventType = eventType;
    }

    public Object getParams() {
        return params;
    }

    public void setParams(Map<String, Object> params) {
        this.params = params;
    }

    public long getEventTime() {
        return eventTime;
    }

    public void setEventTime(long eventTime) {
        this.eventTime = eventTime;
    }

    public String getIdentifier() {
        return identifier;
    }

    public void setIdentifier(String identifier) {
        this.identifier = identifier;
    }

    public int getProtocolVersion() {
        return protocolVersion;
    }

    public void setProtocolVersion(int protocolVersion) {
        this.protocolVersion = protocolVersion;
    }
}
