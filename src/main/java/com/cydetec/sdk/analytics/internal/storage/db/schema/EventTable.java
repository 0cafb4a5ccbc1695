/*
 * Defines the events table name and its column names as constants; BaseColumns supplies the _ID
 * column, which COLUMNS lists first, ahead of the event fields.
 */
package com.cydetec.sdk.analytics.internal.storage.db.schema;

import android.provider.BaseColumns;

/**
 * Extending BaseColumns makes the inherited _ID constant available here, so COLUMNS can open with
 * the row id without declaring it again.
 */
public interface EventTable extends BaseColumns {
    String TABLE_NAME = "events";

    String UCID = "ucid";
    String PID = "pid";
    String SSID = "ssid";
    String VERSION = "version";
    String SDK_VER = "sdk_ver";
    String CID = "cid";
    String NET = "net";
    String WIFI = "wifi";
    String PAGE_TITLE = "page_title";
    String IS_FIRST_DAY = "is_first_day";
    String IS_FIRST_TIME = "is_first_time";
    String RESUME_FROM_BACKGROUND = "resume_from_background";
    String EVENT_DURATION = "event_duration";

    String DISTINCT_ID = "distinct_id";
    String NET_PROVIDER = "net_provider";
    /**
     * Unlike the other columns, whose stored names are the lowercase form of their constant names,
     * the timestamp column is stored under the short name ts.
     */
    String COLUMN_TIMESTAMP = "ts";
    String LONGITUDE = "longitude";
    String LATITUDE = "latitude";
    String UI_CODE = "ui_code";
    String CLASS_NAME = "class_name";
    String REFERER = "referer";
    String REFERER_CLASS_NAME = "referer_class_name";
    String EVT = "evt";
    String EVT_DATA = "evt_data";

    // be careful of sequence of columns
    String[] COLUMNS = new String[]{
        _ID, UCID, PID, SSID, VERSION, SDK_VER, CID, NET, WIFI, PAGE_TITLE, IS_FIRST_DAY, IS_FIRST_TIME,
        RESUME_FROM_BACKGROUND, EVENT_DURATION, DISTINCT_ID, NET_PROVIDER, COLUMN_TIMESTAMP, LONGITUDE, LATITUDE,
        UI_CODE, CLASS_NAME, REFERER, REFERER_CLASS_NAME, EVT, EVT_DATA
    };

}
