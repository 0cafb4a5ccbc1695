package com.cydetec.httpservice;

/**
 * The http service's log switch; HttpServiceFactory.create sets it from
 * CommonDependency.isLogEnabled.
 */
public class HttpServiceLog {
    private static volatile boolean logEnabled;

    public static void setLogEnabled(boolean enabled) {
        logEnabled = enabled;
    }
}
