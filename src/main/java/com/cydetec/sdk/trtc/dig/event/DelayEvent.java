/*
 * A WarningEvent with no extras that adds a duration in milliseconds. Gson writes the inherited
 * fields alongside delayMs.
 */
package com.cydetec.sdk.trtc.dig.event;

public class DelayEvent extends WarningEvent {
    // 耗时
    private long delayMs;

    public DelayEvent(int sceneId, String userId, String name, long delayMs) {
        super(sceneId, userId, name);
        this.delayMs = delayMs;
    }

}
