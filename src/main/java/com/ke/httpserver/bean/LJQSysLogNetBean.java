package com.ke.httpserver.bean;

/**
 * One logcat line of a system_log row.
 */
public class LJQSysLogNetBean {
    public int index;
    public String log;

    public LJQSysLogNetBean(int index, String log) {
        this.index = index;
        this.log = log;
    }
}
