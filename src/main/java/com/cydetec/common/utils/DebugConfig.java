/*
 * Caches the BuildEnvironment debug flag once, when this class first initializes.
 */
package com.cydetec.common.utils;

public class DebugConfig {
    public static final boolean DEBUG = BuildEnvironment.getInstance().isDebug();
}
