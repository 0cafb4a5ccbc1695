package com.cydetec.httpservice;

/**
 * Switch for the http service's own log lines; HttpServiceFactory.create sets it from
 * CommonDependency.isLogEnabled.
 */
public class HttpServiceLog {
    private static volatile boolean logEnabled;

    public static void setLogEnabled(boolean enabled) {
        logEnabled = enabled;
    }

    public static boolean isLogEnabled() {
        return logEnabled;
    }
}
