/*
 * Receives network quality text. LiveManagerImpl gives it only to the back end selected at that
 * moment.
 */
package com.cydetec.common.vr.rtc;

public interface NetworkQualityCallback {
    void onQualityChanged(String statusBean);
}
