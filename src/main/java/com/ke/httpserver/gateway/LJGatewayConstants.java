package com.ke.httpserver.gateway;

/**
 * The gateway's hosts. The signed host equals the host of the base URI.
 */
public class LJGatewayConstants {
    private static final String HOST_DEBUG = "test.gateway.example";
    private static final String HOST_RELEASE = "gateway.example";

    public static String getHost(boolean isDebug) {
        return isDebug ? HOST_DEBUG : HOST_RELEASE;
    }

    public static String getBaseUri(boolean isDebug) {
        return "https://" + getHost(isDebug) + "/";
    }
}
