/*
 * Holds four constructor-set values with no getters, so they are exposed only through toString,
 * which builds a new Gson on each call and returns the object as JSON.
 */
package com.cydetec.common.vr.bean;

import android.support.annotation.Keep;

import com.google.gson.Gson;

@Keep
public class ImportantParamBean {

    private int roomID;
    private String url;
    private String ucid;
    private String identifier;

    public ImportantParamBean(int roomID, String url, String ucid, String identifier) {
        this.roomID = roomID;
        this.url = url;
        this.ucid = ucid;
        this.identifier = identifier;
    }

    @Override
    public String toString() {
        return new Gson().toJson(this);
    }
}
