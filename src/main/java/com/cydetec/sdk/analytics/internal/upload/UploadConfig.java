/*
 * Answers UploadTask's server settings from the current AnalyticsSdk config on each call: the URL
 * comes from getDeviceType and the enabled flag from isDebug.
 */
package com.cydetec.sdk.analytics.internal.upload;

import android.support.annotation.NonNull;

import com.cydetec.common.dig.ServerConfig;
import com.cydetec.sdk.analytics.AnalyticsSdk;

class UploadConfig implements ServerConfig {

    @Override
    @NonNull
    public String getServerUrl() {
        return AnalyticsSdk.getConfig().getDeviceType();
    }

    @Override
    public boolean isEnabled() {
        return AnalyticsSdk.getConfig().isDebug();
    }
}
