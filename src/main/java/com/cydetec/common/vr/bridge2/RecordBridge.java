/*
 * BridgeHandler variant that additionally accepts an ImApi through setRecordCallback.
 */
package com.cydetec.common.vr.bridge2;

import com.cydetec.common.vr.api.ImApi;

public interface RecordBridge extends BridgeHandler {

    void setRecordCallback(ImApi record);
}
