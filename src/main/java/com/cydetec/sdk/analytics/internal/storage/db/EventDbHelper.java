/*
 * Creates and versions the SQLite file that holds analytics events, and converts between
 * AnalyticsEventBean and table rows. EventDao gets writable databases from it, writes rows built
 * by toContentValues, and reads cursors back through readFromCursor. EventCursorReader looks up
 * every column index once and then builds one bean per row. The same column-name literals appear
 * in CREATE_TABLE_SQL, toContentValues and the reader, so renaming a column means changing all
 * three. Every schema change handled by onUpgrade or onDowngrade drops the table and loses the
 * stored events.
 */
package com.cydetec.sdk.analytics.internal.storage.db;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.DatabaseErrorHandler;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;
import android.support.annotation.NonNull;
import android.text.TextUtils;

import com.google.gson.JsonObject;
import com.cydetec.sdk.analytics.internal.storage.bean.AnalyticsEventBean;
import com.cydetec.sdk.analytics.internal.util.GsonUtils;
import com.cydetec.sdk.analytics.util.AnalyticsLog;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

public class EventDbHelper extends SQLiteOpenHelper {

    private static final String DB_NAME = "sdk_cydetec_analytics" + "_events.db";

    /**
     * Raising this makes SQLiteOpenHelper call onUpgrade with the old number on the next open. A
     * database already at 5 goes through the default branch and keeps its table, so a new version
     * needs its own case.
     */
    private static final int DB_VERSION = 5;


    private static final String TAG = "AnalyticsEventDbHelper";

    private static final String DROP_TABLE_SQL =
            "DROP TABLE IF EXISTS " + "events";

    /**
     * "_id" uses AUTOINCREMENT, so SQLite does not reuse ids after deletes. "ts" is the column
     * EventDao filters and orders by.
     */
    private static final String CREATE_TABLE_SQL =
            "CREATE TABLE IF NOT EXISTS " + "events" + " ( " +
                    "_id" + " INTEGER PRIMARY KEY AUTOINCREMENT, " +
                    "ucid" + " TEXT, " +
                    "pid" + " TEXT, " +
                    "ssid" + " TEXT, " +
                    "version" + " TEXT, " +
                    "sdk_ver" + " TEXT, " +
                    "cid" + " TEXT, " +
                    "net" + " TEXT, " +
                    "wifi" + " TEXT, " +
                    "page_title" + " TEXT, " +
                    "is_first_day" + " TEXT, " +
                    "is_first_time" + " TEXT, " +
                    "resume_from_background" + " TEXT, " +
                    "event_duration" + " TEXT, " +
                    "distinct_id" + " TEXT, " +

                    "net_provider" + " INTEGER, " +
                    "ts" + " INTEGER, " +
                    "longitude" + " REAL, " +
                    "latitude" + " REAL, " +
                    "ui_code" + " TEXT, " +
                    "class_name" + " TEXT, " +
                    "referer" + " TEXT, " +
                    "referer_class_name" + " TEXT, " +
                    "evt" + " TEXT, " +
                    "evt_data" + " TEXT" +
                    " )";

    /**
     * All three constructors pass the fixed DB_NAME and DB_VERSION; only the cursor factory and
     * the error handler vary.
     */
    public EventDbHelper(@NonNull Context context) {
        this(context, null);
    }

    public EventDbHelper(@NonNull Context context, SQLiteDatabase.CursorFactory factory) {
        super(context, DB_NAME, factory, DB_VERSION);
    }

    public EventDbHelper(@NonNull Context context, SQLiteDatabase.CursorFactory factory, DatabaseErrorHandler errorHandler) {
        super(context, DB_NAME, factory, DB_VERSION, errorHandler);
    }

    @Override
    public void onCreate(SQLiteDatabase db) {
        AnalyticsLog.debugFormat(TAG, "onCreate, db path: %s", db.getPath());
        // The replaceAll only adds line breaks to the logged copy; the SQL that runs is unchanged.
        AnalyticsLog.debugFormat(TAG, "create sql: %s", CREATE_TABLE_SQL.replaceAll(",", ",\n"));
        db.execSQL(CREATE_TABLE_SQL);
    }

    @Override
    public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
        AnalyticsLog.debugFormat(TAG, "onUpgrade, db name: %s, from %d to %d", DB_NAME, oldVersion, newVersion);
        // Versions 1 through 4 fall through to one branch that drops and recreates the table, so
        // their rows are lost rather than migrated.
        switch (oldVersion) {
            case 1:
            case 2:
            case 3:
            case 4:

                db.execSQL(DROP_TABLE_SQL);
                onCreate(db);
                break;
            default:
                break;
        }
    }

    @Override
    public void onDowngrade(SQLiteDatabase db, int oldVersion, int newVersion) {
        AnalyticsLog.debugFormat(TAG, "onDowngrade, db name: %s, from %d to %d", DB_NAME, oldVersion, newVersion);
        db.execSQL(DROP_TABLE_SQL);
        onCreate(db);
    }

    @NonNull
    public static ContentValues toContentValues(@NonNull AnalyticsEventBean eventBean) {
        ContentValues cv = new ContentValues();

        cv.put("ucid", eventBean.ucid);
        cv.put("pid", eventBean.productId);
        cv.put("ssid", eventBean.ssid);
        cv.put("version", eventBean.appVersion);
        cv.put("sdk_ver", eventBean.sdkVersion);
        cv.put("cid", eventBean.cityId);
        cv.put("net", eventBean.mNetworkType);
        cv.put("wifi", eventBean.wifi);
        cv.put("page_title", eventBean.pageTitle);
        cv.put("is_first_day", eventBean.isFirstDay);
        cv.put("is_first_time", eventBean.isFirstTime);
        cv.put("resume_from_background", eventBean.resumeFromBackground);
        cv.put("event_duration", eventBean.eventDuration);
        cv.put("distinct_id", eventBean.distinctId);

        cv.put("net_provider", eventBean.networkProvider);
        cv.put("ts", eventBean.mTimestamp);
        cv.put("longitude", eventBean.longitude);
        cv.put("latitude", eventBean.latitude);

        cv.put("ui_code", eventBean.uiCode);
        cv.put("class_name", eventBean.pageClassName);
        cv.put("referer", eventBean.refererUiCode);
        cv.put("referer_class_name", eventBean.refererClassName);
        // the event name, if any, is stored in the same column as the id, separated by "@@"
        if (!TextUtils.isEmpty(eventBean.eventName)) {
            cv.put("evt", eventBean.eventId + "@@" + eventBean.eventName);
        } else {
            cv.put("evt", eventBean.eventId);
        }
        cv.put("evt_data", GsonUtils.toJson(eventBean.eventData));
        return cv;
    }


    @NonNull
    public static List<AnalyticsEventBean> readFromCursor(@NonNull Cursor cursor) {
        EventCursorReader cursorReader = new EventCursorReader(cursor);
        return cursorReader.getDataList();
    }


    private static class EventCursorReader {
        private Cursor mCursor;
        private int idIndex;
        private int ucidIndex;
        private int pidIndex;
        private int ssidIndex;
        private int versionIndex;
        private int sdkVerIndex;
        private int cidIndex;
        private int netIndex;
        private int wifiIndex;
        private int pageTitleIndex;
        private int isFirstDayIndex;
        private int isFirstTimeIndex;
        private int resumeFromBackgroundIndex;
        private int eventDurationIndex;
        private int distinctIdIndex;
        private int netProviderIndex;
        private int tsIndex;
        private int longitudeIndex;
        private int latitudeIndex;
        private int uiCodeIndex;
        private int classNameIndex;
        private int refererIndex;
        private int refererClassNameIndex;
        private int evtIndex;
        private int evtDataIndex;

        /**
         * Resolves all column indexes once, so each row read is a plain index lookup. If any
         * column is missing, getColumnIndexOrThrow throws and mCursor stays null, which makes
         * getDataList return an empty list.
         */
        EventCursorReader(@NonNull Cursor cursor) {
            try {
                idIndex = cursor.getColumnIndexOrThrow("_id");
                ucidIndex = cursor.getColumnIndexOrThrow("ucid");
                pidIndex = cursor.getColumnIndexOrThrow("pid");
                ssidIndex = cursor.getColumnIndexOrThrow("ssid");
                versionIndex = cursor.getColumnIndexOrThrow("version");
                sdkVerIndex = cursor.getColumnIndexOrThrow("sdk_ver");
                cidIndex = cursor.getColumnIndexOrThrow("cid");
                netIndex = cursor.getColumnIndexOrThrow("net");
                wifiIndex = cursor.getColumnIndexOrThrow("wifi");
                pageTitleIndex = cursor.getColumnIndexOrThrow("page_title");
                isFirstDayIndex = cursor.getColumnIndexOrThrow("is_first_day");
                isFirstTimeIndex = cursor.getColumnIndexOrThrow("is_first_time");
                resumeFromBackgroundIndex = cursor.getColumnIndexOrThrow("resume_from_background");
                eventDurationIndex = cursor.getColumnIndexOrThrow("event_duration");
                distinctIdIndex = cursor.getColumnIndexOrThrow("distinct_id");

                netProviderIndex = cursor.getColumnIndexOrThrow("net_provider");
                tsIndex = cursor.getColumnIndexOrThrow("ts");
                longitudeIndex = cursor.getColumnIndexOrThrow("longitude");
                latitudeIndex = cursor.getColumnIndexOrThrow("latitude");
                uiCodeIndex = cursor.getColumnIndexOrThrow("ui_code");
                classNameIndex = cursor.getColumnIndexOrThrow("class_name");
                refererIndex = cursor.getColumnIndexOrThrow("referer");
                refererClassNameIndex = cursor.getColumnIndexOrThrow("referer_class_name");
                evtIndex = cursor.getColumnIndexOrThrow("evt");
                evtDataIndex = cursor.getColumnIndexOrThrow("evt_data");
                mCursor = cursor;
            } catch (IllegalArgumentException e) {
                mCursor = null;
                AnalyticsLog.debugThrowable(TAG, "cannot init EventTableCursorReader", e);
            }
        }

        @NonNull
        List<AnalyticsEventBean> getDataList() {
            if (mCursor == null) {
                return Collections.emptyList();
            }
            int count = 0;
            try {
                count = mCursor.getCount();
                if (count <= 0) {
                    return Collections.emptyList();
                }
                AnalyticsEventBean analyticsEventBean;
                List<AnalyticsEventBean> beanList = new ArrayList<>();
                // On a fresh cursor, which sits before the first row, moveToNext visits every row
                // once.
                while (mCursor.moveToNext()) {
                    JsonObject dataJsonObj = null;
                    try {
                        // An unparsable evt_data leaves dataJsonObj null, and the bean constructor
                        // turns that into an empty object, so one bad payload does not drop the
                        // row.
                        dataJsonObj = GsonUtils.fromJson(mCursor.getString(evtDataIndex), JsonObject.class);
                    } catch (Throwable e) {
                        AnalyticsLog.warnFormat(TAG, "getDataList >> action e:" + e + "; dbdata:" + mCursor.getString(evtDataIndex));
                    }
                    String eventName = "";
                    String eventId = mCursor.getString(evtIndex);
                    // split the stored "id@@name" value back into event id and event name
                    try {
                        if (!TextUtils.isEmpty(eventId)) {
                            // Example: for "click@@buy", idx is 5, so eventId becomes "click".
                            // substring(5) is "@@buy", which gives "buy" once "@@" is removed. A
                            // value without "@@" is kept whole as the id, and the name stays "".
                            int idx = eventId.indexOf("@@");
                            if (idx != -1) {
                                String oldEvtId = eventId;
                                eventId = oldEvtId.substring(0, idx);
                                eventName = oldEvtId.substring(idx).replace("@@", "");
                            }
                        }
                    } catch (Throwable t) {
                        AnalyticsLog.debug(TAG, "getDataList split eventId and name e:" + t);
                    }
                    analyticsEventBean = new AnalyticsEventBean(
                            (mCursor.getString(versionIndex)),
                            (mCursor.getString(sdkVerIndex)),
                            (mCursor.getString(ucidIndex)),
                            (mCursor.getString(pidIndex)),
                            (mCursor.getString(ssidIndex)),
                            (mCursor.getString(cidIndex)),
                            (mCursor.getString(netIndex)),
                            (mCursor.getString(wifiIndex)),
                            (mCursor.getString(netProviderIndex)),
                            (mCursor.getLong(tsIndex)),
                            (mCursor.getDouble(longitudeIndex)),
                            (mCursor.getDouble(latitudeIndex)),
                            (mCursor.getString(uiCodeIndex)),
                            (mCursor.getString(classNameIndex)),
                            (mCursor.getString(refererIndex)),
                            (mCursor.getString(refererClassNameIndex)),
                            eventId,
                            eventName,
                            (mCursor.getString(pageTitleIndex)),
                            (mCursor.getString(isFirstDayIndex)),
                            (mCursor.getString(isFirstTimeIndex)),
                            (mCursor.getString(resumeFromBackgroundIndex)),
                            (mCursor.getString(eventDurationIndex)),
                            (mCursor.getString(distinctIdIndex)),
                            dataJsonObj
                    );
                    // The row id is set after construction because the constructor takes none.
                    // EventDao.deleteByIds deletes by these ids.
                    analyticsEventBean.id = (mCursor.getLong(idIndex));
                    beanList.add(analyticsEventBean);
                }
                return beanList;
            } catch (Throwable e) {
                AnalyticsLog.debug(TAG, "getDataList exception: " + e);
                return Collections.emptyList();
            }
        }
    }

}
