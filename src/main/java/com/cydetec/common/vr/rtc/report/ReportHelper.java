/*
 * Each report method fills a new HashMap and passes it through sendEvent to send. send adds
 * bu_unit and platform and then hands the map to the VrSdk tracker. The maps start with bundle id
 * and name taken from the Context; these are left out when the Context is null. Most reports then
 * add ucid and roomId, either through putRoomInfo or directly, plus fields specific to that
 * report. The event id constant chosen by each method sorts the reports into categories: room
 * callbacks, room actions, position or state errors, library version, SDK errors and route
 * changes.
 */
package com.cydetec.common.vr.rtc.report;

import android.content.Context;
import android.content.pm.ApplicationInfo;
import android.support.annotation.Nullable;
import android.text.TextUtils;

import com.cydetec.common.vr.base.VrSdk;

import java.util.HashMap;
import java.util.Map;

/**
 * Builds property maps for analytics events and forwards them through the VrSdk statistics tracker,
 * always under APP_TAG.
 */
public class ReportHelper {


    static final String APP_TAG = "calroto_apph5";
    static final String KEY_BUNDLE_ID = "bundleIdentifier";
    static final String KEY_BUNDLE_NAME = "bundleName";
    static final String ACTION = "action";


    static final String KEY_UCID = "ucid";
    static final String KEY_ROOM_ID = "roomId";
    static final String KEY_ERRNO = "errno";
    static final String KEY_ERROR = "error";
    static final String KEY_TIME_CONSUMING = "timeConsuming";
    static final String KEY_TIMESTAMP = "timestamp";
    static final String KEY_IDENTIFIER = "identifier";
    static final String KEY_USER_SIG = "user_sig";
    static final String KEY_AVAILABLE = "available";

    public static final String ACTION_CALLBACK = "callback";
    public static final String ACTION_ON_ERROR = "onError";
    public static final String ACTION_MIX_TRANSCODING = "mixtranscoding";
    public static final String ACTION_WARNING = "warning";


    static final String VALUE_START = "start";

    /**
     * Sentinel errno. reportRoomEvent leaves the errno key out for this value, while putErrorInfo
     * and the short reportSdkEvent write it as "-1".
     */
    public static final int NO_ERRNO = -1;

    public static void send(String appEvent, String eventId, @Nullable Map<String, String> properties) {
        // This runs after the caller has filled the map, so these two keys replace any entries
        // with the same names. bu_unit falls back to "unknown" when VrSdk has no static data.
        properties.put("bu_unit", VrSdk.getStaticData() == null ? "unknown"
                : VrSdk.getStaticData().getScheme());
        properties.put("platform", "app");
        VrSdk.getStatisticsTracker().reportRtcEvent(appEvent, eventId, properties);
    }
    /**
     * Only delegates to send; every report in this class goes through here.
     */
    public static void sendEvent(String appEvent, String eventId, @Nullable Map<String, String> properties) {
        send(appEvent, eventId, properties);
    }

    /**
     * reportSignStart and reportSignResult share EVENT_ROOM_CALLBACK, and reportEnterStart and
     * reportSdkEvent share EVENT_ROOM_ACTION. Within each pair the reports differ only by the action
     * value and their fields.
     */
    static final String EVENT_ROOM_CALLBACK = "31769";
    static final String EVENT_ROOM_ACTION = "31770";
    static final String EVENT_POSITION = "31771";
    static final String EVENT_AV_LIB_VERSION = "31772";
    static final String EVENT_ERROR = "31773";
    static final String EVENT_ROUTE_CHANGE = "31774";

    /**
     * Unlike the overload that takes timeConsuming, this one is sent under EVENT_ERROR and records
     * no timing. errno is always written, and a null error is stored as a null value.
     */
    public static void reportSdkEvent(Context context, String action, String ucid, int roomId, int errno, String error) {
        Map<String, String> properties = new HashMap<>();
        addAppInfo(context, properties);
        properties.put(ACTION, action);
        properties.put(KEY_UCID, ucid);
        properties.put(KEY_ROOM_ID, String.valueOf(roomId));
        properties.put(KEY_ERRNO, String.valueOf(errno));
        properties.put(KEY_ERROR, error);
        sendEvent(APP_TAG, EVENT_ERROR, properties);
    }

    public static void reportRoomEvent(Context context, String ucid, int roomId, int errno, String error, String relationshipUserId) {
        // Passes null for the four route fields, so none of them is written.
        reportRoomEvent(context, ucid, roomId, errno, error, relationshipUserId, null, null, null, null);
    }

    /**
     * Only app info, ucid and roomId are always present. Every optional field is added only when
     * it is not null, and errno only when it is not NO_ERRNO. For example, errno -1, error "x" and
     * null for the rest gives app info, ucid, roomId and error.
     */
    public static void reportRoomEvent(Context context, String ucid, int roomId, int errno, String error, String relationshipUserId, String fromRoute, String toRoute, String reason, String available) {
        Map<String, String> properties = new HashMap<>();
        addAppInfo(context, properties);
        properties.put(KEY_UCID, ucid);
        properties.put(KEY_ROOM_ID, String.valueOf(roomId));
        if (errno != NO_ERRNO) {
            properties.put(KEY_ERRNO, String.valueOf(errno));
        }
        if (error != null) {
            properties.put(KEY_ERROR, error);
        }
        if (relationshipUserId != null) {
            properties.put("relationshipUserId", relationshipUserId);
        }
        if (fromRoute != null) {
            properties.put("fromRoute", fromRoute);
        }
        if (toRoute != null) {
            properties.put("toRoute", toRoute);
        }
        if (reason != null) {
            properties.put("reason", reason);
        }
        if (available != null) {
            properties.put(KEY_AVAILABLE, available);
        }
        sendEvent(APP_TAG, EVENT_ROUTE_CHANGE, properties);
    }

    public static void reportAvLibVersion(Context context, String avLibVersion, String ucid, int roomId) {
        Map<String, String> properties = new HashMap<>();
        addAppInfo(context, properties);
        // String.valueOf turns a null ucid into the text "null"; the other reports store a null
        // value instead.
        properties.put("ucid", String.valueOf(ucid));
        properties.put("avLibVersion", avLibVersion);
        properties.put("roomId", String.valueOf(roomId));
        // This report always carries errno 55 and an empty error. reportStateError uses 56 in the
        // same way.
        properties.put("errno", String.valueOf(55));
        properties.put("error", "");
        sendEvent(APP_TAG, EVENT_AV_LIB_VERSION, properties);
    }

    public static void reportStateError(Context context, String position, String ucid, int roomId, int previousRoomId, String curStatus) {
        Map<String, String> properties = new HashMap<>();
        addAppInfo(context, properties);
        properties.put("position", position);
        properties.put("ucid", ucid);
        properties.put("roomId", String.valueOf(roomId));
        // previousRoomId is written as decimal text next to roomId, so both the old and the new id
        // appear in the report.
        properties.put("previousRoomId", String.valueOf(previousRoomId));
        properties.put("curStatus", curStatus);
        properties.put("errno", String.valueOf(56));
        properties.put("error", "");
        sendEvent(APP_TAG, EVENT_POSITION, properties);
    }


    public static void reportSignStart(Context context, String ucid, int roomId, long timestamp) {
        Map<String, String> properties = new HashMap<>();
        addAppInfo(context, properties);
        putRoomInfo(properties, ucid, roomId);
        properties.put(ACTION, VALUE_START);
        properties.put(KEY_TIMESTAMP, String.valueOf(timestamp));

        sendEvent(APP_TAG, EVENT_ROOM_CALLBACK, properties);
    }

    public static void reportSignResult(Context context, String ucid, int roomId, String identifier, String userSig, int errno, String error, long timeConsuming) {
        Map<String, String> properties = new HashMap<>();

        // identifier and userSig go in only when they are non-empty. No later step writes those
        // keys, so putting them first does not change them.
        if (!TextUtils.isEmpty(identifier)) {
            properties.put(KEY_IDENTIFIER, identifier);
        }
        if (!TextUtils.isEmpty(userSig)) {
            properties.put(KEY_USER_SIG, userSig);
        }
        addAppInfo(context, properties);
        putRoomInfo(properties, ucid, roomId);
        ReportHelper.putErrorInfo(properties, errno, error, timeConsuming);
        // Written after putErrorInfo, so action is always "callback" for this report.
        properties.put(ACTION, ACTION_CALLBACK);

        sendEvent(APP_TAG, EVENT_ROOM_CALLBACK, properties);
    }


    /**
     * Has the same fields as reportSignStart but is sent under EVENT_ROOM_ACTION.
     */
    public static void reportEnterStart(Context context, String ucid, int roomId, long timestamp) {
        Map<String, String> properties = new HashMap<>();
        addAppInfo(context, properties);
        putRoomInfo(properties, ucid, roomId);
        properties.put(ACTION, VALUE_START);
        properties.put(KEY_TIMESTAMP, String.valueOf(timestamp));

        sendEvent(APP_TAG, EVENT_ROOM_ACTION, properties);
    }


    /**
     * This overload records timing through putErrorInfo and is sent under EVENT_ROOM_ACTION, not
     * EVENT_ERROR like the shorter form.
     */
    public static void reportSdkEvent(Context context, String action, String ucid, int roomId, int errno, String error, long timeConsuming) {
        Map<String, String> properties = new HashMap<>();
        addAppInfo(context, properties);
        putRoomInfo(properties, ucid, roomId);
        ReportHelper.putErrorInfo(properties, errno, error, timeConsuming);
        properties.put(ACTION, action);

        sendEvent(APP_TAG, EVENT_ROOM_ACTION, properties);

    }


    private static void addAppInfo(Context context, @Nullable Map<String, String> properties) {
        // With a null context the report is still sent, just without the bundle fields.
        if (context == null) {
            return;
        }
        // Both values come from the application context, so any Context of the same app yields the
        // same bundle id and name.
        ApplicationInfo applicationInfo = context.getApplicationContext().getApplicationInfo();
        properties.put(KEY_BUNDLE_ID, applicationInfo.packageName);
        properties.put(KEY_BUNDLE_NAME, (String) context.getApplicationContext().getPackageManager().getApplicationLabel(applicationInfo));
    }


    private static void putRoomInfo(@Nullable Map<String, String> properties, String ucid, int roomId) {
        // roomId is stored as decimal text, so 1024 becomes "1024".
        properties.put(KEY_UCID, ucid);
        properties.put(KEY_ROOM_ID, String.valueOf(roomId));
    }

    /**
     * HashMap accepts a null error, so the error key is present with a null value.
     * reportRoomEvent leaves it out instead.
     */
    private static void putErrorInfo(@Nullable Map<String, String> properties, int errno, String error, long timeConsuming) {
        // errno is written even when it equals NO_ERRNO, giving "-1".
        properties.put(KEY_ERRNO, String.valueOf(errno));
        properties.put(KEY_ERROR, error);
        properties.put(KEY_TIME_CONSUMING, String.valueOf(timeConsuming));
    }

}
