/*
 * Owns a separate SQLite database file holding two tables of identical layout, one for custom
 * error reports and one for custom events. Each row has an autoincrement id, a text payload, a
 * timestamp, type, url, an upload flag defaulting to 0 and a record tag. getInstance hands out a
 * single instance per process. The framework calls onCreate, onUpgrade or onDowngrade when the
 * file is first opened or its stored version differs from DB_VERSION.
 */
package com.ke.httpserver.database;

import android.annotation.SuppressLint;
import android.content.Context;
import android.database.DatabaseErrorHandler;
import android.database.sqlite.SQLiteDatabase;
import android.support.annotation.NonNull;

import com.ke.httpserver.LJQTools;

/**
 * 自定义错误和自定义事件数据使用的独立数据库
 */

class LJQCustomDbHelper extends LJQBaseDbHelper {

    /**
     * Raising DB_VERSION triggers onUpgrade on existing files. Lowering it triggers onDowngrade,
     * which drops both tables.
     */
    private static final int DB_VERSION = 1;
    private static final String DB_NAME = "lj_haishen_custom.db";

    private static final String SQL_CREATE_CUSTOM_REPORTER_TABLE =
            "CREATE TABLE IF NOT EXISTS custom_reporter_data ( _id INTEGER PRIMARY KEY AUTOINCREMENT,list TEXT, timestamp INTEGER, type TEXT, url TEXT, is_upload INTEGER default(0), record_tag TEXT )";
    private static final String SQL_CREATE_CUSTOM_EVENT_TABLE =
            "CREATE TABLE IF NOT EXISTS custom_event_data ( _id INTEGER PRIMARY KEY AUTOINCREMENT,list TEXT, timestamp INTEGER, type TEXT, url TEXT, is_upload INTEGER default(0), record_tag TEXT )";

    public static final String SQL_DELETE_CUSTOM_REPORTER_TABLE =
            "DROP TABLE IF EXISTS custom_reporter_data";
    public static final String SQL_DELETE_CUSTOM_EVENT_TABLE =
            "DROP TABLE IF EXISTS custom_event_data";

    /**
     * volatile lets the double-checked lock in getInstance publish a fully constructed helper. The
     * Context passed on the first call is kept for the life of the process, and Contexts passed
     * later are ignored.
     */
    @SuppressLint("StaticFieldLeak")
    private static volatile LJQCustomDbHelper mDbHelper;

    public static LJQCustomDbHelper getInstance(@NonNull Context context){
        if(mDbHelper == null) {
            synchronized (LJQCustomDbHelper.class){
                if(mDbHelper == null) {
                    mDbHelper = new LJQCustomDbHelper(context);
                }
            }
        }
        return mDbHelper;
    }

    private LJQCustomDbHelper(@NonNull Context context) {
        this(context, null);
    }

    private LJQCustomDbHelper(@NonNull Context context, SQLiteDatabase.CursorFactory factory) {
        super(context, DB_NAME, factory, DB_VERSION);
    }

    private LJQCustomDbHelper(Context context, String name, SQLiteDatabase.CursorFactory factory, int version, DatabaseErrorHandler errorHandler) {
        super(context, name, factory, version, errorHandler);
    }

    @Override
    public void onCreate(SQLiteDatabase db) {
        db.execSQL(SQL_CREATE_CUSTOM_REPORTER_TABLE);
        db.execSQL(SQL_CREATE_CUSTOM_EVENT_TABLE);
    }

    @Override
    public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
        LJQTools.i("db onUpgrade>>oldVersion:%d,newVersion:%d", oldVersion, newVersion);
        // Upgrade only re-runs the IF NOT EXISTS creates, so existing rows are kept and a table
        // missing from an older file is added. Failures are logged, not thrown.
        if(oldVersion < newVersion) {
            try {
                db.execSQL(SQL_CREATE_CUSTOM_REPORTER_TABLE);
                db.execSQL(SQL_CREATE_CUSTOM_EVENT_TABLE);
            } catch (Throwable e){
                LJQTools.w("LJQDbHelper onUpgrade e:" + e.toString());
            }
        }
    }

    @Override
    public void onDowngrade(SQLiteDatabase db, int oldVersion, int newVersion) {
        // Downgrade discards every stored row in both tables, then onCreate rebuilds them empty.
        db.execSQL(SQL_DELETE_CUSTOM_REPORTER_TABLE);
        db.execSQL(SQL_DELETE_CUSTOM_EVENT_TABLE);
        onCreate(db);
    }

}
