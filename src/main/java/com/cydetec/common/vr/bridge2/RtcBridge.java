/*
 * BridgeHandler variant that takes an RtcDependencyProxy; its nested callbacks let a bridge ask
 * the host for permissions or named actions.
 */
package com.cydetec.common.vr.bridge2;

import com.cydetec.common.vr.api.impl.RtcDependencyProxy;

public interface RtcBridge extends BridgeHandler {

    interface StateCallback {

        void onStateChanged(int newState);
    }

    interface ActionCallback {

        /**
         * The answer is expected back through onRequestPermissionsResult with the same request
         * code.
         */
        void requestPermission(String[] permissions, int requestCode);

        void requestAction(String functionName, String argument, final StateCallback callback);
    }

    void setWebCallback(RtcDependencyProxy callback);
}
