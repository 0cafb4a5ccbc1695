/*
 * Receives the requests HybridBridge passes on from a web page: open a URL, share, static data,
 * close, and actions.
 */
package com.cydetec.common.vr.bridge;

import android.support.annotation.Nullable;

public interface BridgeCallback {

    void openUrl(String url);

    void onShare(@Nullable ShareEntity shareEntity);

    String getStaticData();

    void close(String msg);

    void performAction(String actionUrl, String function);
}
