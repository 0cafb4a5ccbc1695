/*
 * Base config for flag requests with fixed defaults: brand from Build.BRAND, client "app", os
 * "android", an 1800-second expiry, not logged in and user params allowed. Values left as "" are
 * skipped when ABTestApi builds the query, so a subclass overrides only what it knows; the debug
 * switch and the user identifiers are not overridden here.
 */
package com.cydetec.common.abtest;

import android.os.Build;

public abstract class DefaultConfig implements IABTestConfig {
    public DefaultConfig() {
    }

    @Override
    public String getDeviceBrand() {
        return Build.BRAND;
    }

    @Override
    public boolean allowUserParam() {
        return true;
    }

    @Override
    public String getAppVersion() {
        return "";
    }

    @Override
    public String getBrowser() {
        return "";
    }

    @Override
    public String getBusiness() {
        return "";
    }

    @Override
    public String getCityCode() {
        return "";
    }

    @Override
    public String getClient() {
        return "app";
    }

    @Override
    public String getDeviceId() {
        return "";
    }

    @Override
    public String getExpKey() {
        return "";
    }

    @Override
    public int getExpire() {
        // ABTestApi reads this as seconds, so 1800 keeps fetched flags fresh for 30 minutes.
        return 1800;
    }

    @Override
    public String getOs() {
        return "android";
    }

    @Override
    public String getPhone() {
        return "";
    }

    @Override
    public String getUcid() {
        return "";
    }

    @Override
    public boolean isLogin() {
        return false;
    }
}
