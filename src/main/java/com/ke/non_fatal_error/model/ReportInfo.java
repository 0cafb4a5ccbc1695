/*
 * Setters store the given parts by reference, so a caller that changes a CustomInfo or StackInfo
 * after setting it changes the report too; any part never set stays null.
 */
package com.ke.non_fatal_error.model;

/**
 * The report part: custom fields, system, status and (optional) stack.
 */
public class ReportInfo {
    private CustomInfo custom;
    private SystemInfo system;
    private StatusMsgInfo statusMsg;
    private StackInfo stack;

    public void setCustom(CustomInfo custom) {
        this.custom = custom;
    }

    public void setSystem(SystemInfo system) {
        this.system = system;
    }

    public void setStatusMsg(StatusMsgInfo statusMsg) {
        this.statusMsg = statusMsg;
    }

    public void setStack(StackInfo stack) {
        this.stack = stack;
    }
}
