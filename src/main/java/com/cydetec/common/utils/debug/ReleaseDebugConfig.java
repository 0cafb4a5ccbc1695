/*
 * Implements DebugConfig with a constant answer, so branches gated on isDebug stay off.
 */
package com.cydetec.common.utils.debug;

/**
 * 始终返回非debug的配置
 */
public class ReleaseDebugConfig implements DebugConfig {
    @Override
    public boolean isDebug() {
        return false;
    }
}
