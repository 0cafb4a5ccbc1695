package com.ke.httpserver.database;

import android.support.annotation.StringDef;

import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;

/**
 * Activity lifecycle states dispatched by LJQPageEventManager.
 */
@Retention(RetentionPolicy.SOURCE)
@StringDef({"OnCreated", "OnStarted", "OnResumed", "OnPaused", "OnStopped", "OnDestroyed"})
public @interface LJQPageState {
}
