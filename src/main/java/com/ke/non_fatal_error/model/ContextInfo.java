/*
 * Write-only holder of five session id strings for a report; each setter stores its argument
 * unchanged, and any id never set stays null.
 */
package com.ke.non_fatal_error.model;

/**
 * The common ids of the session.
 */
public class ContextInfo {
    private String idfi;
    private String idfp;
    private String ssid;
    private String udid;
    private String sid;

    public void setIdfi(String idfi) {
        this.idfi = idfi;
    }

    public void setIdfp(String idfp) {
        this.idfp = idfp;
    }

    public void setSsid(String ssid) {
        this.ssid = ssid;
    }

    public void setUdid(String udid) {
        this.udid = udid;
    }

    public void setSid(String sid) {
        this.sid = sid;
    }
}
