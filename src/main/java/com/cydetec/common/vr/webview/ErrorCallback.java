/*
 * Callback that receives an error message string through `onError`.
 */
package com.cydetec.common.vr.webview;

/**
 * 错误回调
 */
public interface ErrorCallback {
    void onError(String msg);
}
