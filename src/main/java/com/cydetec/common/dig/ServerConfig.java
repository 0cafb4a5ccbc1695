package com.cydetec.common.dig;

import android.support.annotation.NonNull;

/**
 * dig的服务器属性配置
 */
public interface ServerConfig {

    /**
     * @return 上报地址（DigUrls 中的 URL）
     */
    @NonNull
    @DigUrls
    String getServerUrl();

    /**
     * getServerUrl must return a non-empty value, or the DigReporter constructor throws.
     */
    boolean isEnabled();
}
