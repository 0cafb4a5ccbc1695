/*
 * Unchecked base exception for the analytics package, with the four standard RuntimeException
 * constructor forms: none, message, message with cause, and cause.
 */
package com.cydetec.sdk.analytics.exception;

public class AnalyticsException extends RuntimeException {
    public AnalyticsException() {
    }

    public AnalyticsException(String message) {
        super(message);
    }

    public AnalyticsException(String message, Throwable cause) {
        super(message, cause);
    }

    public AnalyticsException(Throwable cause) {
        super(cause);
    }
}
