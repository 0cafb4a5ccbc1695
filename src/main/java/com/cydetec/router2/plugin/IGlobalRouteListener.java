package com.cydetec.router2.plugin;

import android.content.Context;

/**
 * Set by the host in RouterEnv to hear about plug-in routes.
 */
public interface IGlobalRouteListener {

    /**
     * A route named a plug-in that is not installed; result is the update service's answer and url
     * the route with its parameters.
     */
    void onPluginNotInstalled(String result, String pkgName, String url);

    void onPluginPreInit(String plugin);

    void onPluginCompleteInit(Context pluginContext, String plugin);
}
