/*
 * Re-exports the SDK's Android resource ids and app name string as public int fields in nested
 * holder classes, so callers reach them through AnalyticsResources instead of the generated R
 * class.
 */
package com.cydetec.sdk.analytics;

public final class AnalyticsResources {

    public static final class Ids{
        public static final int analytics_sdk_tracker_frame_layout=R.id.analytics_sdk_tracker_frame_layout;
        public static final int analytics_sdk_view_item_id=R.id.analytics_sdk_view_item_id;
        public static final int analytics_sdk_view_associated_id=R.id.analytics_sdk_view_associated_id;
        public static final int analytics_sdk_event_extra=R.id.analytics_sdk_event_extra;
    }

    public static final class Strings{
        public static final int app_name=R.string.app_name;
    }
}
