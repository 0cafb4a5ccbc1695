/*
 * Holds the collection endpoint URLs as interface constants, and DigUtils.getUrlType classifies a
 * URL by exact equality with them, so editing a value here changes how that URL is classified.
 */
package com.cydetec.common.dig;

import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;

/**
 * Class retention keeps the annotation in class files but hides it from reflection; it marks
 * String parameters, such as getUrlType's, meant to hold one of these constants.
 */
@Retention(RetentionPolicy.CLASS)
public @interface DigUrls {
    /**
     * 生产环境地址
     */
    String prodTrackUrl = "https://collect.analytics.example/t.gif";
    String prodBigcUrl = "https://collect.analytics.example/bigc.gif";

    /**
     * 测试环境地址
     */
    String testTrackUrl = "http://test.collect.analytics.example/t.gif";
    String testBigcUrl = "http://test.collect.analytics.example/bigc.gif";

    /**
     * 联盟日志
     */
    String testAllianceUrl = "http://test.collect.analytics.example/alliance.gif";
    String prodAllianceUrl = "https://collect.analytics.example/alliance.gif";


    /**
     * appsdk
     */
    String prodAppsdkUrl = "https://collect.analytics.example/appsdk.gif";

    /**
     * 上报到测试的数据表中
     */
    String testApiTrackUrl = "http://app.testapi.analytics.example/t.gif";

}
