/*
 * Public-field holder for a status code, url, title, timestamp and content.
 */
package com.cydetec.common.vr.bean;

public class VRStatusBean {

    public int status;

    public String url;

    public String title;

    public long timestamp;

    public String content;

}
