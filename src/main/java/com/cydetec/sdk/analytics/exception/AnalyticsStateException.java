/*
 * Unchecked subtype of AnalyticsException with three constructors; unlike its parent, it has no
 * cause-only form.
 */
package com.cydetec.sdk.analytics.exception;

public class AnalyticsStateException extends AnalyticsException {
    public AnalyticsStateException() {
    }

    public AnalyticsStateException(String message) {
        super(message);
    }

    public AnalyticsStateException(String message, Throwable cause) {
        super(message, cause);
    }
}
