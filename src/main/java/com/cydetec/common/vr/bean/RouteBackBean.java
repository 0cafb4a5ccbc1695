/*
 * Holds view coordinates as strings and renders itself as JSON through DataParseUtil in toString;
 * nothing here parses or checks the numbers.
 */
package com.cydetec.common.vr.bean;

import android.support.annotation.Keep;

import com.cydetec.common.vr.json.util.DataParseUtil;

@Keep
public class RouteBackBean {

    private String latitude;
    private String longitude;
    private String fov;
    private String index;

    public RouteBackBean(String latitude, String longitude, String index, String fov) {
        this.latitude = latitude;
        this.longitude = longitude;
        this.index = index;
        this.fov = fov;
    }

    /**
     * This overload leaves index null; note that the four-argument form takes index before fov.
     */
    public RouteBackBean(String latitude, String longitude, String fov) {
        this.latitude = latitude;
        this.longitude = longitude;
        this.fov = fov;
    }


    @Override
    public String toString() {
        return DataParseUtil.toJson(this);
    }
}
