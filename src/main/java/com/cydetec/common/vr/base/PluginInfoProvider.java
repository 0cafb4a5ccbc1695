/*
 * Abstract hook that subclasses implement to return a plugin id.
 */
package com.cydetec.common.vr.base;

public abstract class PluginInfoProvider {
    public abstract String getPluginId();
}
