package com.cydetec.common.dig;

import android.support.annotation.NonNull;

/**
 * dig的服务器属性配置
 */
public interface ServerConfig {

    /**
     * @return 服务类型
     */
    @NonNull
    @DigUrls
    String getServiceType();

    /**
     * getServiceType must return a non-empty value, or the DigReporter constructor throws.
     */
    boolean isEnabled();
}
