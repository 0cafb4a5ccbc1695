package com.ke.httpserver.bean;

/**
 * Upload body of a system_log row.
 */
public class LJQSysLogDigNetBean extends LJQDigNetBean {
    public LJQSysLogContext log_context;
}
