/*
 * Source-only annotation holding the int constants TYPE_ONE = 1 and TYPE_TWO = 2.
 */
package com.cydetec.common.vr.bean;

import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;

@Retention(RetentionPolicy.SOURCE)
public @interface VRNoticeType {
    int TYPE_ONE = 1;
    int TYPE_TWO = 2;
}
