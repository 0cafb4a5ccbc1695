package com.cydetec.sdk.analytics.callback;

/**
 * 用于提供页面名称
 */
public interface PageNameProvider {

    /**
     * 提供页面名称，不为空
     */
    String getPageName();
}
