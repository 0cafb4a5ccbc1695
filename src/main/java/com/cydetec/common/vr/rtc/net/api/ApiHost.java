/*
 * Keeps the production and test base URLs for the RTC API; getBaseUrl appends a slash to the
 * production one whatever its flag says.
 */
package com.cydetec.common.vr.rtc.net.api;

public class ApiHost {


    /**
     * 生产环境baseUrl
     */
    public static final String prodUrl = "https://client.example";
    /**
     * 测试环境baseUrl
     */
    public static final String testUrl = "http://test3-client.example";


    /**
     * 获取baseUrl，始终返回生产环境地址
     *
     * @param vrProd 是否属于生产环境（未使用）
     */
    public static String getBaseUrl(boolean vrProd) {
        return prodUrl + "/";
    }
}
