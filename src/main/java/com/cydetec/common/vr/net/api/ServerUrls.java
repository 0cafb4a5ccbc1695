/*
 * Maps an environment flag to the server root URL. The four ENV constants pair up: both online
 * flags give the online host, both test flags give the test host, and any other value throws. Each
 * result is the https prefix, then the host, then a trailing slash.
 */
package com.cydetec.common.vr.net.api;

/**
 * 服务器的环境，网络请求的目标地址
 */
public class ServerUrls {
    /** 正式环境 */
    public static final int ENV_ONLINE = 1;

    /** 测试环境 */
    public static final int ENV_TEST = 2;

    /** 备用测试环境 */
    public static final int ENV_TEST_ALT = 3;

    /** 备用正式环境 */
    public static final int ENV_ONLINE_ALT = 4;

    /** 协议头 */
    public static final String HTTPS_PREFIX = "https://";

    /** 测试服务器域名 */
    public static final String TEST_HOST = "test3-client.example";

    /** 正式服务器域名 */
    public static final String ONLINE_HOST = "client.example";

    /**
     * 根据配置的环境，返回服务器根地址
     */
    public static String getBaseUrl(int envFlag) {
        String baseUrl;
        switch (envFlag) {
            case ENV_ONLINE:
            case ENV_ONLINE_ALT: {
                baseUrl = HTTPS_PREFIX + ONLINE_HOST + "/";
                break;
            }

            case ENV_TEST:
            case ENV_TEST_ALT: {
                baseUrl = HTTPS_PREFIX + TEST_HOST + "/";
                break;
            }

            default: {
                // Unchecked, so a flag such as 0 or 5 stops the caller at run time instead of
                // returning a default.
                throw new RuntimeException("不合法的serverEnv，取值参考 IMUri.SERVER_ENV");
            }
        }
        return baseUrl;
    }
}
