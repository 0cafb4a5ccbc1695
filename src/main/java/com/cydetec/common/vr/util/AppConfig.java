/*
 * Holds a single compile-time flag, ENABLED, fixed at true.
 */
package com.cydetec.common.vr.util;

public class AppConfig {
    public static final boolean ENABLED = true;
}
