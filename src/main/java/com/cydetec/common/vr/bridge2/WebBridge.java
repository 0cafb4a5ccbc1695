/*
 * BridgeHandler variant that receives a VRApi2 session and can consume WebView key presses.
 */
package com.cydetec.common.vr.bridge2;

import android.view.KeyEvent;
import android.webkit.WebView;

import com.cydetec.common.vr.api.VRApi2;

public interface WebBridge extends BridgeHandler {

    void setSession(VRApi2 session);

    /**
     * Returns true when the bridge consumed the key.
     */
    boolean onKeyDown(WebView view, int keyCode, KeyEvent event);
}
