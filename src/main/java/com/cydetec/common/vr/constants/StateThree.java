/*
 * Source-only int constants for one state: NONE is 0, VALUE_THREE is 1.
 */
package com.cydetec.common.vr.constants;

import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;

@Retention(RetentionPolicy.SOURCE)
public @interface StateThree {
    int NONE = 0;
    int VALUE_THREE = 1;
}
