package com.ke.httpserver.database;

import android.support.annotation.StringDef;

import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;

/**
 * Row types stored by the collector.
 */
@Retention(RetentionPolicy.SOURCE)
@StringDef({"crash", "basic", "verify", "netstats", "netstats_detail", "custom_reporter", "custom_event", "system_log"})
public @interface LJQInfoType {
}
