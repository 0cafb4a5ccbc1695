/*
 * Settings an uploader reads: server URL, app and device identity, debug flag, cache limits.
 */
package com.cydetec.slowway;

import androidx.annotation.NonNull;

public interface UploadConfig {

    String getAppKey();

    @NonNull
    String getServerUrl();

    String getDeviceId();

    boolean isDebugEnabled();

    int getMaxCacheCount();

    int getFlushIntervalMs();

}
