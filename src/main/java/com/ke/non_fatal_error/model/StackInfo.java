/*
 * Plain holder of where a report was raised: process id and name, thread id and name, the stack
 * text, and the throwable's message and name, all filled through setters.
 */
package com.ke.non_fatal_error.model;

/**
 * Process, thread and stack of the report.
 */
public class StackInfo {
    /**
     * An int, so an unset process id reads 0 rather than null, unlike the string fields.
     */
    private int processId;
    private String processName;
    /**
     * Kept as a String, so a numeric thread id has to be converted by the caller.
     */
    private String threadId;
    private String threadName;
    private String stackTrace;
    private String throwableMessage;
    private String throwableName;

    public void setProcessId(int processId) {
        this.processId = processId;
    }

    public void setProcessName(String processName) {
        this.processName = processName;
    }

    public void setThreadId(String threadId) {
        this.threadId = threadId;
    }

    public void setThreadName(String threadName) {
        this.threadName = threadName;
    }

    public void setStackTrace(String stackTrace) {
        this.stackTrace = stackTrace;
    }

    public void setThrowableMessage(String throwableMessage) {
        this.throwableMessage = throwableMessage;
    }

    public void setThrowableName(String throwableName) {
        this.throwableName = throwableName;
    }
}
