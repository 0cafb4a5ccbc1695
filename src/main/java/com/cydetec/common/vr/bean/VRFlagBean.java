/*
 * isFlag is true only for flag exactly "1"; null gives false.
 */
package com.cydetec.common.vr.bean;

import android.text.TextUtils;

public class VRFlagBean {
    public String flag;
    public String tag;

    public boolean isFlag() {
        return TextUtils.equals("1", flag);
    }
}
