/*
 * Query for looking up an error id's report URL: the error id, an identifier, the exception time
 * and the platform, each with a plain getter and setter.
 */
package com.ke.non_fatal_error.model;

/**
 * Query of the gateway's report-URL lookup.
 */
public class IdTransUrlRequestInfo {
    private String error_id;
    private String identifier;
    /**
     * A long, so it reads 0 when never set; its unit is whatever the caller passes in.
     */
    private long excp_time;
    private String platform;

    public void setError_id(String error_id) {
        this.error_id = error_id;
    }

    public String getError_id() {
        return error_id;
    }

    public void setIdentifier(String identifier) {
        this.identifier = identifier;
    }

    public String getIdentifier() {
        return identifier;
    }

    public void setExcp_time(long excp_time) {
        this.excp_time = excp_time;
    }

    public long getExcp_time() {
        return excp_time;
    }

    public void setPlatform(String platform) {
        this.platform = platform;
    }

    public String getPlatform() {
        return platform;
    }
}
