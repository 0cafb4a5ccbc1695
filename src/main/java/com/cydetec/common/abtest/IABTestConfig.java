package com.cydetec.common.abtest;

/**
 * Request parameters of the flag service. DefaultConfig gives defaults for the optional ones; the
 * identity, cookie and debug values come from the app's own subclass. getUserAgent must not
 * return null.
 */
public interface IABTestConfig {
    String getDeviceBrand();

    boolean allowUserParam();

    String getAppVersion();

    String getBrowser();

    String getBusiness();

    String getCityCode();

    String getClient();

    String getDeviceId();

    String getExpKey();

    /**
     * Cache lifetime of fetched flags, in seconds.
     */
    int getExpire();

    String getOs();

    String getPhone();

    String getUcid();

    boolean isLogin();

    /**
     * True selects the preview host and header logging.
     */
    boolean isDebug();

    String getUserAgent();

    String getUdid();

    String getToken();

    String getSsid();

    String getUuid();
}
