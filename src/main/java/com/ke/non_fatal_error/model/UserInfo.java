/*
 * Groups the user side of a report: ids, the report kind, tracking values and two maps of extra
 * data. All of them are stored by reference, so later changes the caller makes to a map or object
 * show in the report.
 */
package com.ke.non_fatal_error.model;

import com.ke.httpserver.bean.LJQDigQueryParams;
import java.util.Map;

/**
 * The user part: ids, kind, tracking params, user additions and runtime info.
 */
public class UserInfo {
    private ContextInfo context;
    private ExceptionInfo exception;
    private LJQDigQueryParams event_tracking_context;
    /**
     * Values here are strings only, while runtimeInfo accepts any Object values.
     */
    private Map<String, String> user_addition;
    private Map<String, Object> runtimeInfo;

    public void setContext(ContextInfo context) {
        this.context = context;
    }

    public void setException(ExceptionInfo exception) {
        this.exception = exception;
    }

    public void setEvent_tracking_context(LJQDigQueryParams event_tracking_context) {
        this.event_tracking_context = event_tracking_context;
    }

    public void setUser_addition(Map<String, String> user_addition) {
        this.user_addition = user_addition;
    }

    public void setRuntimeInfo(Map<String, Object> runtimeInfo) {
        this.runtimeInfo = runtimeInfo;
    }
}
