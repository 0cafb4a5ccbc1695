/*
 * Partial UploadConfig that turns debug logging off and returns null for the app key and device
 * ID. Subclasses must supply the server URL, cache limits, flush interval and extra request
 * parameters.
 */
package com.cydetec.slowway;

import androidx.annotation.NonNull;

import java.util.Map;

public abstract class BaseUploadConfig implements UploadConfig {

    @Override
    public boolean isDebugEnabled() {
        return false;
    }

    @Override
    public String getAppKey() {
        return null;
    }

    @Override
    public String getDeviceId() {
        return null;
    }

    @Override
    @NonNull
    public abstract String getServerUrl();

    @Override
    public abstract int getMaxCacheCount();

    @Override
    public abstract int getFlushIntervalMs();

    public abstract Map<String, String> getExtraParams();

}
