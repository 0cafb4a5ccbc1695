package com.ke.httpserver.bean;

/**
 * The common_data row: the ids shared by every upload.
 */
public class LJQBaseDBBean {
    public long id;
    public String udid;
    public String idfp;
    public String idfi;
    public String sid;
    public String channel;

    public LJQBaseDBBean() {
    }
}
