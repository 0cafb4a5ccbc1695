/*
 * Callback that receives a message string through `onLoaded` once loading completes.
 */
package com.cydetec.common.vr.webview;

//************************************************************************
// 数据回调
//************************************************************************

public interface LoadCallback {

    void onLoaded(String msg);
}
