/*
 * Timing and identity of one report. Only timestamp and id have getters, so launchTime can be set
 * but not read back from this class.
 */
package com.ke.non_fatal_error.model;

/**
 * Launch time, report time and the report's id.
 */
public class StatusMsgInfo {
    private long launchTime;
    private long timestamp;
    private String id;

    public void setLaunchTime(long launchTime) {
        this.launchTime = launchTime;
    }

    public void setTimestamp(long timestamp) {
        this.timestamp = timestamp;
    }

    public long getTimestamp() {
        return timestamp;
    }

    public void setId(String id) {
        this.id = id;
    }

    public String getId() {
        return id;
    }
}
