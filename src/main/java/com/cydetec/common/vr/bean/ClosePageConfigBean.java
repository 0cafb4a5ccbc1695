/*
 * Carries a message text plus negative and positive button labels, set in the constructor but left
 * as public, reassignable fields.
 */
package com.cydetec.common.vr.bean;

import android.support.annotation.Keep;

@Keep
public class ClosePageConfigBean {
    public String text;
    public String negativeBtnText;
    public String positiveBtnText;

    public ClosePageConfigBean(String text, String negativeBtnText, String positiveBtnText) {
        this.text = text;
        this.negativeBtnText = negativeBtnText;
        this.positiveBtnText = positiveBtnText;
    }
}
