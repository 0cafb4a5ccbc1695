/*
 * Holds a status, description, user id and from/to route numbers for RTC events. Each constructor
 * sets a subset of these; fields it skips keep Java defaults, 0 for the ints and null for the
 * strings.
 */
package com.cydetec.common.vr.trtc;

import android.support.annotation.Keep;

@Keep
public class TRtcInfoBean {
    public int status;
    public String description;
    public String userId;
    public int fromRoute;
    public int toRoute;

    public TRtcInfoBean(int status, String description, String userId, int fromRoute, int toRoute) {
        this.status = status;
        this.description = description;
        this.userId = userId;
        this.fromRoute = fromRoute;
        this.toRoute = toRoute;
    }

    public TRtcInfoBean(int status, String description) {
        this.status = status;
        this.description = description;
    }

    /**
     * Only the user id is set; status is left at 0.
     */
    public TRtcInfoBean(String userId) {
        this.userId = userId;
    }

    public TRtcInfoBean() {
    }


    public TRtcInfoBean(int status, String description, String userId) {
        this.status = status;
        this.description = description;
        this.userId = userId;
    }
}
