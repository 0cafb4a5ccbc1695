/*
 * Source-only int constants for one state: NONE is 0, VALUE_TWO is 1.
 */
package com.cydetec.common.vr.constants;

import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;

@Retention(RetentionPolicy.SOURCE)
public @interface StateTwo {
    int NONE = 0;
    int VALUE_TWO = 1;
}
