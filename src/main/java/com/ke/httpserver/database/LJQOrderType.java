package com.ke.httpserver.database;

import android.support.annotation.StringDef;

import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;

/**
 * Order of _id in queries, spliced after "ORDER BY _id".
 */
@Retention(RetentionPolicy.SOURCE)
@StringDef({"ASC", "DESC"})
public @interface LJQOrderType {
}
