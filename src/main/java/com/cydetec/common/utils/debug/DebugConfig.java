/*
 * Defines the single switch that other code reads to decide whether debug behaviour is on.
 */
package com.cydetec.common.utils.debug;

public interface DebugConfig {
    /**
     * 是否debug
     */
    boolean isDebug();
}
