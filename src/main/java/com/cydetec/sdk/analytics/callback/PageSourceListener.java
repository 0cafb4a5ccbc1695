package com.cydetec.sdk.analytics.callback;

/**
 * 用于提供来源的监听
 */
public interface PageSourceListener {

    /**
     * Receives each dispatched event as JSON (the serialized event bean).
     */
    void onPageSourceChanged(String eventJson);
}
