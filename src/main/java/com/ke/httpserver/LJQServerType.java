package com.ke.httpserver;

import android.support.annotation.StringDef;

import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;

/**
 * The types that have their own collector URL pair (the keys of the URL map in LJQUploadUtils).
 */
@Retention(RetentionPolicy.SOURCE)
@StringDef({"crash", "basic", "netstats", "custom_reporter", "custom_event", "system_log"})
public @interface LJQServerType {
}
