package com.cydetec.router2;

import com.cydetec.router2.plugin.IGlobalRouteListener;

/**
 * Process-wide router settings.
 */
public class RouterEnv {

    private static final RouterEnv INSTANCE = new RouterEnv();

    /**
     * True when the plug-in framework is on the class path; the plug-in handles and tables are
     * skipped otherwise.
     */
    public boolean hasPluginFramework = hasClass("com.ke.ljplugin.LjPlugin");

    /**
     * Interceptors also see getFragment requests only when this is set.
     */
    public boolean beInterceptFragment;

    /**
     * Set by the host to hear about plug-in installs and initialisation.
     */
    public IGlobalRouteListener mGlobalRouteListener;

    public static RouterEnv instance() {
        return INSTANCE;
    }

    private static boolean hasClass(String name) {
        try {
            Class.forName(name, false, RouterEnv.class.getClassLoader());
            return true;
        } catch (ClassNotFoundException e) {
            return false;
        }
    }
}
