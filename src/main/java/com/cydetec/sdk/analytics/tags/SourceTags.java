/*
 * Holds the string constants "5" to "9". SOURCE retention drops the annotation from class files,
 * while the constants are inlined wherever they are used.
 */
package com.cydetec.sdk.analytics.tags;

import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;

/**
 * 来源标识取值，5 到 9
 */
@Retention(RetentionPolicy.SOURCE)
public @interface SourceTags {
    String KeyFive="5";
    String KeySix="6";
    String KeySeven="7";
    String KeyEight="8";
    String KeyNine="9";

}
