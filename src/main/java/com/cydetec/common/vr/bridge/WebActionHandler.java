/*
 * Performs page actions that HybridBridge passes on on the main thread. Each action reports
 * through a ResultCallback, and on success the bridge calls invokeJsCallback with the bridge
 * method name and the page's JavaScript callback name.
 */
package com.cydetec.common.vr.bridge;

import android.support.annotation.Nullable;

import java.util.List;

public interface WebActionHandler {

    void openPage(String url, String selector);

    void closePage(String url, String selector);

    void changeTitleBarStyle(String isShow, HybridBridge.ResultCallback resultCallback);

    void setPageTitle(String title, HybridBridge.ResultCallback resultCallback);

    void copyString(String content, HybridBridge.ResultCallback resultCallback);

    void saveImageUrl(String url, HybridBridge.ResultCallback resultCallback);

    void saveImage(String data, HybridBridge.ResultCallback resultCallback);

    void setRightButtons(@Nullable List<ButtonInfo> buttons);

    void invokeJsCallback(String jsFunc, String jsCallback);
}
