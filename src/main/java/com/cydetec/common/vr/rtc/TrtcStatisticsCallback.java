/*
 * Receives statistics text. LiveManagerImpl hands it only to the back end selected at that time.
 */
package com.cydetec.common.vr.rtc;

public interface TrtcStatisticsCallback {
    void onStatistics(String statistics);
}
