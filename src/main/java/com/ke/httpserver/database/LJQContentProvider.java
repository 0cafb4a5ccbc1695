/*
 * Exposes stored app diagnostic data through a ContentProvider whose URIs all share one authority
 * built from the app package name. Each request URI is matched by its single path segment to a
 * table name and to one of three database helpers created in onCreate. The same path therefore
 * decides both the table and the database file that holds it. Insert, bulk insert, update and
 * delete forward to the chosen helper and post a change notification only when rows were affected.
 * A call with the clear method trims six tables to their size limits and returns the total number
 * of removed rows in a Bundle.
 */
package com.ke.httpserver.database;

import android.content.ContentProvider;
import android.content.ContentUris;
import android.content.ContentValues;
import android.content.UriMatcher;
import android.database.ContentObserver;
import android.database.Cursor;
import android.net.Uri;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.text.TextUtils;

import com.ke.httpserver.LJQTools;
import com.ke.httpserver.upload.LJQPackageUtil;
import com.qihoo360.replugin.a_2;

import java.util.Objects;

/**
 * LJQContentProvider 中的 LJQBaseDbHelper 在 onCreate() 后被持有，不进行关闭
 */

public class LJQContentProvider extends ContentProvider {

    /**
     * Match codes returned by the UriMatcher. Each path below is registered with exactly one of
     * them, and getType, getTableName and getDbHelper all switch on these values.
     */
    public static final int CRASH_CODE          = 1;     //  崩溃
    public static final int COMMON_CODE         = 2;
    public static final int NETSTATS_CODE       = 3;     //  网络请求信息
    public static final int CUSTOM_ERROR_CODE   = 4;     //  自定义错误数据
    public static final int SYSTEM_LOG_CODE     = 5;
    public static final int NETSTATS_DETAIL_CODE= 6;
    public static final int CUSTOM_EVENT_CODE   = 7;     //  自定义事件数据

    /**
     * Method name accepted by call, and the Bundle key under which call returns the number of
     * deleted rows.
     */
    public static final String CLEAR_OVER_MAX_THRESHOLD_METHOD   = "clearOverMaxThresholdData";
    public static final String AFFECT_ROWS_KEY                   = "affectRowsKey";

    /**
     * The authority is fixed from the package name when the class loads. A URI with any other
     * authority matches no code and falls to the crash defaults below.
     */
    private static final String AUTHORITY = LJQPackageUtil.getAppPackageName() + ".LJQProvider";

    private static final UriMatcher mMatcher = new UriMatcher(UriMatcher.NO_MATCH);

    private static final String COMMON_PATH        = "common";
    private static final String CRASH_PATH         = "crash";
    private static final String NETSTATS_PATH      = "netstats";
    private static final String CUSTOM_ERROR_PATH  = "custom_error";
    private static final String SYSTEM_LOG_PATH    = "system_log";
    private static final String NETSTATS_DETAIL_PATH    = "netstats_detail";
    private static final String CUSTOM_EVENT_PATH       = "custom_event";

    static {
        // The registered paths carry no id segment, so a URI such as .../crash/5 matches no code
        // and is routed to the default crash table and helper.
        mMatcher.addURI(AUTHORITY, CRASH_PATH,              CRASH_CODE);
        mMatcher.addURI(AUTHORITY, COMMON_PATH,             COMMON_CODE);
        mMatcher.addURI(AUTHORITY, NETSTATS_PATH,           NETSTATS_CODE);
        mMatcher.addURI(AUTHORITY, CUSTOM_ERROR_PATH,       CUSTOM_ERROR_CODE);
        mMatcher.addURI(AUTHORITY, SYSTEM_LOG_PATH,         SYSTEM_LOG_CODE);
        mMatcher.addURI(AUTHORITY, NETSTATS_DETAIL_PATH,    NETSTATS_DETAIL_CODE);
        mMatcher.addURI(AUTHORITY, CUSTOM_EVENT_PATH,       CUSTOM_EVENT_CODE);
    }

    /**
     * These prebuilt URIs are the ones notified after trimming, and the ones handed out by
     * getUriByType and getUriCommon.
     */
    private static final Uri URI_COMMON       = Uri.parse("content://" + AUTHORITY + "/" + COMMON_PATH);
    private static final Uri URI_CRASH        = Uri.parse("content://" + AUTHORITY + "/" + CRASH_PATH);
    private static final Uri URI_NETSTATS     = Uri.parse("content://" + AUTHORITY + "/" + NETSTATS_PATH);
    private static final Uri URI_CUSTOM_ERROR = Uri.parse("content://" + AUTHORITY + "/" + CUSTOM_ERROR_PATH);
    private static final Uri URI_SYSTEM_LOG   = Uri.parse("content://" + AUTHORITY + "/" + SYSTEM_LOG_PATH);
    private static final Uri URI_NETSTATS_DETAIL   = Uri.parse("content://" + AUTHORITY + "/" + NETSTATS_DETAIL_PATH);
    private static final Uri URI_CUSTOM_EVENT      = Uri.parse("content://" + AUTHORITY + "/" + CUSTOM_EVENT_PATH);

    private LJQBaseDbHelper mDbHelper;                //  普通的表
    private LJQBaseDbHelper mNetstatsDbHelper;        //  网络请求信息
    private LJQBaseDbHelper mCustomerDbHelper;        //  自定义错误和事件数据


    @Override
    public boolean onCreate() {
        // requireNonNull throws if the provider has no Context. LJQCustomDbHelper.getInstance
        // returns a process-wide singleton, so mCustomerDbHelper is shared with any other caller
        // of that method.
        mDbHelper = LJQDbHelper.getInstance(Objects.requireNonNull(getContext()));
        mNetstatsDbHelper = LJQNetstatsDbHelper.getInstance(Objects.requireNonNull(getContext()));
        mCustomerDbHelper = LJQCustomDbHelper.getInstance(Objects.requireNonNull(getContext()));
        return true;
    }

    @Override
    public int delete(@NonNull Uri uri, String selection, String[] selectionArgs) {
        // The returned count is the number of rows the helper reports as deleted. Zero or less
        // means nothing changed, so observers are not woken.
        final int id = getDbHelper(uri).delete(getTableName(uri), selection, selectionArgs);

        if(id > 0)
            notifyChange(uri);
        return id;
    }

    @Override
    public Uri insert(@NonNull Uri uri, ContentValues values) {
        // A non-positive id (row skipped or failed) skips notification and gives null, so callers
        // do not count it as saved.
        final long id = getDbHelper(uri).insert(getTableName(uri), values);
        if(id <= 0)
            return null;
        notifyChange(uri);
        return ContentUris.withAppendedId(uri, id);
    }

    @Override
    public int bulkInsert(@NonNull Uri uri, @NonNull ContentValues[] values) {
        // The whole array goes into one table, and a positive count triggers a single notification
        // for the batch rather than one per row.
        final int id = getDbHelper(uri).bulkInsert(getTableName(uri), values);
        if(id > 0)
            notifyChange(uri);
        return id;
    }

    @Override
    public Cursor query(@NonNull Uri uri, String[] projection, String selection, String[] selectionArgs, String sortOrder) {
        // A null projection is read as a count request: the helper's queryCount cursor is returned
        // instead of rows, and sortOrder is ignored in that case.
        if(projection == null)
            return getDbHelper(uri).queryCount(getTableName(uri), selection, selectionArgs);
        else
            return getDbHelper(uri).query(getTableName(uri), projection, selection, selectionArgs, sortOrder);
    }

    @Override
    public int update(@NonNull Uri uri, ContentValues values, String selection, String[] selectionArgs) {
        final int id = getDbHelper(uri).update(getTableName(uri), values, selection, selectionArgs);
        if(id > 0)
            notifyChange(uri);
        return id;
    }

    private void notifyChange(@NonNull Uri uri){
        // Without a Context or ContentResolver there is nothing to notify through, so the change
        // is dropped without a log entry.
        if(getContext() == null || getContext().getContentResolver() == null) {
            return;
        }
        // Any Throwable from posting the notification is logged and swallowed, so a failed
        // notification never fails the write that came before it.
        try {
            getContext().getContentResolver();
            com.qihoo360.replugin.loader.c.a_2.a(a_2.na(), uri, (ContentObserver) null);
        } catch (Throwable e) {
            LJQTools.w("LJQContentProvider notifyChange >> e:" + e.toString());
        }
    }

    @Nullable
    @Override
    public Bundle call(@NonNull String method, @Nullable String arg, @Nullable Bundle extras) {
        // For the clear method, a Bundle is returned only when at least one row was removed; for
        // example, 40 removed rows give affectRowsKey = 40.
        if(TextUtils.equals(method, CLEAR_OVER_MAX_THRESHOLD_METHOD)){
            final int rows = clearOverMaxThresholdData();
            if(rows > 0){
                final Bundle bu = new Bundle();
                bu.putInt(AFFECT_ROWS_KEY, rows);
                return bu;
            }
        }
        // Other method names, and a clear that removed nothing, reach the base
        // ContentProvider.call, which returns null.
        return super.call(method, arg, extras);
    }

    /**
     * 清除当前数据库内超过最大值的部分
     */
    private int clearOverMaxThresholdData(){
        // Trims six tables in turn, each against its own limit from LJQDbUtils, and notifies only
        // the URI of a table that lost rows. common_data is routed by getTableName but is not
        // trimmed here.
        int rows;
        int clearRows;
        // The crash table is the only call given a non-null second argument. Its result seeds rows
        // directly, while each later result is added only when positive; for example, 3 crash
        // rows, 0 netstats rows and 10 event rows give 13.
        clearRows = mDbHelper.clearOverMaxThresholdData("ljq",                  "crash",               LJQDbUtils.MAX_SAVE_COUNT_FOR_DEFAULT);
        rows = clearRows;
        if(clearRows > 0){
            notifyChange(URI_CRASH);
        }
        clearRows = mNetstatsDbHelper.clearOverMaxThresholdData("netstats_data",      null,                   LJQDbUtils.MAX_SAVE_COUNT_FOR_NETSTATS);
        if(clearRows > 0){
            rows += clearRows;
            notifyChange(URI_NETSTATS);
        }

        clearRows = mCustomerDbHelper.clearOverMaxThresholdData("custom_reporter_data",      null,                   LJQDbUtils.MAX_SAVE_COUNT_FOR_DEFAULT);
        if(clearRows > 0){
            rows += clearRows;
            notifyChange(URI_CUSTOM_ERROR);
        }

        clearRows = mCustomerDbHelper.clearOverMaxThresholdData("custom_event_data",      null,                   LJQDbUtils.MAX_SAVE_COUNT_FOR_DEFAULT);
        if(clearRows > 0){
            rows += clearRows;
            notifyChange(URI_CUSTOM_EVENT);
        }

        // system_log_data lives in the default database, so it is trimmed through mDbHelper,
        // matching the default branch of getDbHelper.
        clearRows = mDbHelper.clearOverMaxThresholdData("system_log_data",             null,                   LJQDbUtils.MAX_SAVE_COUNT_FOR_DEFAULT);
        if(clearRows > 0){
            rows += clearRows;
            notifyChange(URI_SYSTEM_LOG);
        }
        // netstats_detail_data shares the netstats database but is trimmed against its own limit.
        clearRows = mNetstatsDbHelper.clearOverMaxThresholdData("netstats_detail_data",   null,                   LJQDbUtils.MAX_SAVE_COUNT_FOR_NETSTATS_DETAIL);
        if(clearRows > 0){
            rows += clearRows;
            notifyChange(URI_NETSTATS_DETAIL);
        }
        return rows;
    }

    @Override
    public String getType(@NonNull Uri uri) {
        String type;
        // Each matched path yields the item prefix followed by the path; for example,
        // netstats_detail gives vnd.android.cursor.item/netstats_detail. Unmatched URIs fall
        // through to the crash type.
        switch (mMatcher.match(uri)) {
            case NETSTATS_CODE:
                type = "vnd.android.cursor.item/" + NETSTATS_PATH;
                break;
            case CUSTOM_ERROR_CODE:
                type = "vnd.android.cursor.item/" + CUSTOM_ERROR_PATH;
                break;
            case SYSTEM_LOG_CODE:
                type = "vnd.android.cursor.item/" + SYSTEM_LOG_PATH;
                break;
            case COMMON_CODE:
                type = "vnd.android.cursor.item/" + COMMON_PATH;
                break;
            case NETSTATS_DETAIL_CODE:
                type = "vnd.android.cursor.item/" + NETSTATS_DETAIL_PATH;
                break;
            case CUSTOM_EVENT_CODE:
                type = "vnd.android.cursor.item/" + CUSTOM_EVENT_PATH;
                break;
            case CRASH_CODE:
            default:
                type = "vnd.android.cursor.item/" + CRASH_PATH;
        }
        return type;
    }

    private String getTableName(Uri uri){
        String tableName;
        // The custom error and custom event names are the tables that LJQCustomDbHelper creates.
        // CRASH_CODE and unmatched URIs both map to the ljq table.
        switch (mMatcher.match(uri)) {
            case NETSTATS_CODE:
                tableName = "netstats_data";
                break;
            case CUSTOM_ERROR_CODE:
                tableName = "custom_reporter_data";
                break;
            case SYSTEM_LOG_CODE:
                tableName = "system_log_data";
                break;
            case COMMON_CODE:
                tableName = "common_data";
                break;
            case NETSTATS_DETAIL_CODE:
                tableName = "netstats_detail_data";
                break;
            case CUSTOM_EVENT_CODE:
                tableName = "custom_event_data";
                break;
            case CRASH_CODE:
            default:
                tableName = "ljq";
        }
        return tableName;
    }

    private LJQBaseDbHelper getDbHelper(Uri uri){
        LJQBaseDbHelper dbHelper;
        // The helper choice pairs with getTableName. Both netstats paths use the netstats
        // database, and custom error and event use the custom database. Crash, common, system log
        // and unmatched URIs use the default one.
        switch (mMatcher.match(uri)) {
            case NETSTATS_CODE:
            case NETSTATS_DETAIL_CODE:
                dbHelper = mNetstatsDbHelper;
                break;
            case CUSTOM_ERROR_CODE:
            case CUSTOM_EVENT_CODE:
                dbHelper = mCustomerDbHelper;
                break;
            default:
                dbHelper = mDbHelper;
        }
        return dbHelper;
    }

    public static Uri getUriCommon() {
        return URI_COMMON;
    }

    /**
     * Any string not listed, including null, yields the crash URI. The type custom_reporter maps
     * to the custom_error path.
     */
    public static Uri getUriByType(@LJQInfoType String type) {
        if("netstats".equals(type))
            return URI_NETSTATS;
        else if("custom_reporter".equals(type))
            return URI_CUSTOM_ERROR;
        else if("system_log".equals(type))
            return URI_SYSTEM_LOG;
        else if("netstats_detail".equals(type))
            return URI_NETSTATS_DETAIL;
        else if("custom_event".equals(type))
            return URI_CUSTOM_EVENT;
        else
            return URI_CRASH;
    }

}
