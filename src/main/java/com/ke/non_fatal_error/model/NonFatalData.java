package com.ke.non_fatal_error.model;

/**
 * One report as uploaded (Gson field names are the collector's contract).
 */
public class NonFatalData {
    private ReportInfo report;
    private UserInfo user;
    private String sdk_version;
    private String format;

    public void setReport(ReportInfo report) {
        this.report = report;
    }

    public void setUser(UserInfo user) {
        this.user = user;
    }

    public void setSdk_version(String sdk_version) {
        this.sdk_version = sdk_version;
    }

    public void setFormat(String format) {
        this.format = format;
    }
}
