package com.ke.httpserver.database.table;

/**
 * Query projections, as the tables are created in the db helpers.
 */
public class LJQTableColumns {
    /**
     * ljq, system_log_data, custom_reporter_data and custom_event_data (no sid column).
     */
    public static final String[] COLUMNS = {"_id", "list", "timestamp", "type", "url", "is_upload", "record_tag"};
    public static final String[] NETSTATS_COLUMNS = {"_id", "list", "timestamp", "type", "url", "is_upload", "record_tag", "sid"};
    public static final String[] NETSTATS_DETAIL_COLUMNS = {"_id", "list", "timestamp", "type", "url", "is_upload", "record_tag", "sid", "s3filepath"};
    public static final String[] COMMON_COLUMNS = {"_id", "idfi", "idfp", "sid", "udid", "channel"};
}
