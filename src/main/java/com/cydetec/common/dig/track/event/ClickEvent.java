/*
 * Event type whose post reports the name Click; apart from that name it behaves exactly like
 * BaseEvent.
 */
package com.cydetec.common.dig.track.event;

import android.support.annotation.NonNull;

public class ClickEvent extends BaseEvent {

    public static final String EVENT = "Click";

    public ClickEvent(String pid, String evt) {
        super(pid, evt);
    }

    @Override
    @NonNull
    protected String getEventName() {
        return EVENT;
    }

}
