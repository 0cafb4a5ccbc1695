package com.cydetec.sdk.analytics.callback;

/**
 * 用于提供页面 tag
 */
public interface PageTagProvider {

    /**
     * 提供页面 tag
     */
    String getPageTag();
}
