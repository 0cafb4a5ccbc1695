package com.ke.httpserver.bean;

public class LJQSysLogContext {
    public String udid;
    public String identifier;
    public String sid;
}
