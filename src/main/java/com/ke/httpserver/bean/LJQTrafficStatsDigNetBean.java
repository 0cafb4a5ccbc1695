package com.ke.httpserver.bean;

/**
 * Upload body of netstats rows, with the device, carrier and app fields.
 */
public class LJQTrafficStatsDigNetBean extends LJQDigNetBean {
    public String udid;
    public String osVersion;
    public String model;
    public String packageName;
    public String appVersion;
    public String buildVersion;
    public String carrierCode;
    public String carrierName;
    public String appName;
}
