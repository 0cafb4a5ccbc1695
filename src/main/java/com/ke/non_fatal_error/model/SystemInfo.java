/*
 * Seven strings describing the app build and the device of a report, each stored exactly as passed
 * to its setter.
 */
package com.ke.non_fatal_error.model;

/**
 * App and device of the report.
 */
public class SystemInfo {
    private String appVersion;
    private String buildVersion;
    private String cpuABI;
    private String model;
    private String osVersion;
    private String packageName;
    private String romId;

    public void setAppVersion(String appVersion) {
        this.appVersion = appVersion;
    }

    public void setBuildVersion(String buildVersion) {
        this.buildVersion = buildVersion;
    }

    public void setCpuABI(String cpuABI) {
        this.cpuABI = cpuABI;
    }

    public void setModel(String model) {
        this.model = model;
    }

    public void setOsVersion(String osVersion) {
        this.osVersion = osVersion;
    }

    public void setPackageName(String packageName) {
        this.packageName = packageName;
    }

    /**
     * The only getter here, so packageName is the one field other code can read back from this
     * object directly.
     */
    public String getPackageName() {
        return packageName;
    }

    public void setRomId(String romId) {
        this.romId = romId;
    }
}
