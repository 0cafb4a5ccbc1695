/*
 * Holds one process-wide Context in a static field; setContext must run before getContext returns
 * it.
 */
package com.cydetec.common.utils;

import android.content.Context;
import android.support.annotation.NonNull;

/**
 * 全局获取Context
 */
@Deprecated
public class AppContext {
    private static Context context;

    public static void setContext(@NonNull Context context) {
        AppContext.context = context;
    }

    @NonNull
    public static Context getContext() {
        return context;
    }
}
