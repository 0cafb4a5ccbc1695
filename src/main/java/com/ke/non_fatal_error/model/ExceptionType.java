/*
 * Source-only string constants; TYPE_ERROR and TYPE_EVENT are passed to getExceptionInfo by the
 * two clients.
 */
package com.ke.non_fatal_error.model;

import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;

@Retention(RetentionPolicy.SOURCE)
public @interface ExceptionType {
    String TYPE_ERROR = "customer_error";
    String TYPE_EVENT = "customer_event";
    String VALUE_ERROR = "error";
    String VALUE_EVENT = "event";
}
