/*
 * Callback that receives a status change as a type string and an integer code.
 */
package com.cydetec.common.vr.webview;

/**
 * 状态变化回调
 */
public interface StatusCallback {
    void onStatus(String type, int status);
}
