/*
 * Lets HybridBridge look up buttons by name and report changed share-configuration JSON.
 */
package com.cydetec.common.vr.bridge;

import android.support.annotation.NonNull;

public interface ShareBridgeCallback extends BridgeCallback {

    void onShareConfigChanged(String json);

    ButtonInfo findButton(@NonNull String name);
}
