package com.cydetec.common.utils;

import android.app.Application;
import android.content.Context;

import com.cydetec.common.utils.debug.DebugConfig;
import com.cydetec.common.utils.debug.ReleaseDebugConfig;
import com.cydetec.common.utils.device.AppUtils;
import com.cydetec.common.utils.session.SessionTracker;

/**
 * The host's build settings for the common utilities. init receives the application Context,
 * which it hands to AppContext for the classes that read it later, and registers the lifecycle
 * tracking of AppUtils (current activity) and SessionTracker. Until init runs, the build counts as
 * release.
 */
public final class BuildEnvironment {
    private static final BuildEnvironment INSTANCE = new BuildEnvironment();
    private volatile DebugConfig debugConfig = new ReleaseDebugConfig();

    private BuildEnvironment() {
    }

    public static void init(Context context, DebugConfig debugConfig) {
        Context app = context.getApplicationContext() != null ? context.getApplicationContext() : context;
        // A repeated init with the same application registers nothing twice.
        boolean newApp = AppContext.getContext() != app;
        AppContext.setContext(app);
        if (newApp && app instanceof Application) {
            AppUtils.registerLifecycle((Application) app);
            ((Application) app).registerActivityLifecycleCallbacks(new SessionTracker());
        }
        if (debugConfig != null) {
            INSTANCE.debugConfig = debugConfig;
        }
    }

    public static BuildEnvironment getInstance() {
        return INSTANCE;
    }

    public static DebugConfig getDebugConfig() {
        return INSTANCE.debugConfig;
    }

    public boolean isDebug() {
        return debugConfig.isDebug();
    }
}
