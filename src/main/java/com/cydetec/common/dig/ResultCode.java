/*
 * Source-only annotation whose int constants are the validator's result codes.
 */
package com.cydetec.common.dig;

import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;

@Retention(RetentionPolicy.SOURCE)
public @interface ResultCode {
    int OK = 0;
    int ERROR = 1;
}
