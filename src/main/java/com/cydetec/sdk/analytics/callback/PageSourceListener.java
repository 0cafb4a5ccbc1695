package com.cydetec.sdk.analytics.callback;

/**
 * 用于提供来源的监听
 */
public interface PageSourceListener {

    /**
     * Receives the normalized page name each time the page source changes.
     */
    void onPageSourceChanged(String normalizedName);
}
