/*
 * Adds a report of a named JSON result to the basic bridge callback.
 */
package com.cydetec.common.vr.bridge;

public interface ExtendedBridgeCallback extends BridgeCallback {

    void reportResult(String name, String json);
}
