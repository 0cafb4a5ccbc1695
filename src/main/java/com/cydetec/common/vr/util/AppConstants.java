/*
 * Holds shared constants: two integer mode codes, string keys, millisecond durations and a file
 * URI prefix.
 */
package com.cydetec.common.vr.util;

public class AppConstants {

    /**
     * MODE_SINGLE and MODE_MULTIPLE are plain distinct int codes, so code that uses them only
     * needs to compare them for equality.
     */
    public static final int MODE_SINGLE = 1;

    public static final int MODE_MULTIPLE = 2;

    public static final String INDEX_KEY = "index";

    public static final String TYPE_LIST_KEY = "type_list";

    public static final String DATA_LIST_KEY = "data_list";

    public static final String INFO_KEY = "info";

    public static final String FROM_OUTSIDE_KEY = "from_out_side";

    public static final String ACTION_REQUEST_KEY = "actionRequest";

    public static final String IM_PLUS_MENU_KEY = "im_plus_menu";

    /**
     * These are exact spans: one second is 1000 ms, one minute is 60 × 1000 ms and one hour is 60
     * × 60000 ms.
     */
    public static final long MILLIS_PER_SECOND = 1000;
    public static final long MILLIS_PER_MINUTE = 60000;
    public static final long MILLIS_PER_HOUR = 3600000;

    public static final String IM_MSG_DATA_KEY = "im_msg_data";
    public static final String IM_DIG_DATA_KEY = "im_dig_data";

    public static final String FILE_URI_PREFIX = "file:///";

    public static final String DATA = "data";
    /**
     * 86400000 is 24 × 3600000, one day in milliseconds.
     */
    public static final long ONE_DAY = 86400000;

    public static final String PORT = "port";
    public static final String TYPE = "type";

}
