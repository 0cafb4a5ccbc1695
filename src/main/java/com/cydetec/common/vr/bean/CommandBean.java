/*
 * Holds one command's data in public fields, with a Gson JsonObject for free-form params. It has
 * no logic, so every field starts at its Java default.
 */
package com.cydetec.common.vr.bean;

import com.google.gson.JsonObject;

public class CommandBean {

    public String action;

    public String label;
    public String title;
    public String subtitle;
    public String url;

    public JsonObject params;

    public int type;
    public boolean enabled;

    public long duration;
    public boolean needConfirm;
    public boolean visible;
    public boolean hidden;

    public String desc;
}
