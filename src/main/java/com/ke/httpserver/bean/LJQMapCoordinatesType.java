package com.ke.httpserver.bean;

import android.support.annotation.StringDef;

import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;

/**
 * Coordinate system of LJQLocationBean.
 */
@Retention(RetentionPolicy.SOURCE)
@StringDef({"wgs84", "gcj02", "bd09"})
public @interface LJQMapCoordinatesType {
}
