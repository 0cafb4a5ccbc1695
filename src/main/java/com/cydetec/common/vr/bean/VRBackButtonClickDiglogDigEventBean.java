/*
 * Pairs the event beans for the negative and positive choices; either may be null, since the
 * constructor accepts any value.
 */
package com.cydetec.common.vr.bean;

import android.support.annotation.Keep;

@Keep
public class VRBackButtonClickDiglogDigEventBean {
    public VRDigEventBean negative;
    public VRDigEventBean positive;

    public VRBackButtonClickDiglogDigEventBean(VRDigEventBean negative, VRDigEventBean positive) {
        this.negative = negative;
        this.positive = positive;
    }
}
