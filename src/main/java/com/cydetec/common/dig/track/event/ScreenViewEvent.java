/*
 * Event type reporting the name AppViewScreen; the lifecycle tracker posts it when an activity is
 * created or receives a new intent.
 */
package com.cydetec.common.dig.track.event;

import android.support.annotation.NonNull;

public class ScreenViewEvent extends BaseEvent {

    public static final String EVENT = "AppViewScreen";

    public ScreenViewEvent(String pid, String evt) {
        super(pid, evt);
    }

    @Override
    @NonNull
    protected String getEventName() {
        return EVENT;
    }

}
