package com.cydetec.common.utils;

import android.content.Context;

import com.cydetec.common.utils.debug.DebugConfig;
import com.cydetec.common.utils.debug.ReleaseDebugConfig;

/**
 * The host's build settings for the common utilities. init receives the application Context,
 * which it hands to AppContext for the classes that read it later. Until init runs, the build
 * counts as release.
 */
public final class BuildEnvironment {
    private static final BuildEnvironment INSTANCE = new BuildEnvironment();
    private volatile DebugConfig debugConfig = new ReleaseDebugConfig();

    private BuildEnvironment() {
    }

    public static void init(Context context, DebugConfig debugConfig) {
        AppContext.setContext(context.getApplicationContext() != null ? context.getApplicationContext() : context);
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
