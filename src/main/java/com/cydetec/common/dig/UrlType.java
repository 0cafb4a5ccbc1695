/*
 * Integer codes returned by DigUtils.getUrlType, checked only at compile time.
 */
package com.cydetec.common.dig;

import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;

@Retention(RetentionPolicy.SOURCE)
public @interface UrlType {
    int PROD = 1, APPSDK = 2, TEST = 3, TEST_API = 4, UNKNOWN = 100;
}
