/*
 * Keeps network traffic records in their own SQLite file, lj_haishen_netstats.db, at schema
 * version 1. It has two tables with the main file's record layout plus sid, and the detail table
 * adds s3filepath. getInstance hands out one process-wide instance; onCreate builds both tables,
 * onUpgrade only adds missing ones, and onDowngrade rebuilds them empty. The drop statements are
 * public so that LJQDbHelper can remove the older copies of these tables from its own file.
 */
package com.ke.httpserver.database;

import android.annotation.SuppressLint;
import android.content.Context;
import android.database.DatabaseErrorHandler;
import android.database.sqlite.SQLiteDatabase;
import android.support.annotation.NonNull;

import com.ke.httpserver.LJQTools;

/**
 * 用于流量采集数据存储的 DbHelper 类，继承 {@link LJQBaseDbHelper}。
 *
 */
class LJQNetstatsDbHelper extends LJQBaseDbHelper {
    private static final String DB_NAME = "lj_haishen_netstats.db";
    private static final int DB_VERSION = 1;// 数据库版本号


    private static final String SQL_CREATE_NETSTATS_TABLE = "CREATE TABLE IF NOT EXISTS netstats_data ( "
            + "_id INTEGER PRIMARY KEY AUTOINCREMENT,"
            + "list TEXT, "
            + "timestamp INTEGER, "
            + "type TEXT, "
            + "url TEXT, "
            + "is_upload INTEGER default(0), "
            + "record_tag TEXT, "
            + "sid TEXT"
            + " )";

    /**
     * Also run by LJQDbHelper on its own database during upgrade and downgrade, where IF EXISTS
     * makes it harmless when the table is absent.
     */
    public static final String SQL_DELETE_NETSTATS_TABLE
            = "DROP TABLE IF EXISTS netstats_data";

    private static final String SQL_CREATE_NETSTATS_DETAIL_TABLE = "CREATE TABLE IF NOT EXISTS netstats_detail_data ( "
            + "_id INTEGER PRIMARY KEY AUTOINCREMENT,"
            + "list TEXT, "
            + "timestamp INTEGER, "
            + "type TEXT, "
            + "url TEXT, "
            + "is_upload INTEGER default(0), "
            + "record_tag TEXT, "
            + "sid TEXT, "
            + "s3filepath TEXT"
            + " )";

    public static final String SQL_DELETE_NETSTATS_DETAIL_TABLE
            = "DROP TABLE IF EXISTS netstats_detail_data";

    @SuppressLint("StaticFieldLeak")
    private static volatile LJQNetstatsDbHelper mDbHelper;

    /**
     * Same double-checked singleton as LJQDbHelper; only the first call's context is used.
     */
    public static LJQNetstatsDbHelper getInstance(@NonNull Context context) {
        // 双重锁单例
        if (mDbHelper == null) {
            synchronized (LJQNetstatsDbHelper.class) {
                if (mDbHelper == null) {
                    mDbHelper = new LJQNetstatsDbHelper(context);
                }
            }
        }
        return mDbHelper;
    }

    private LJQNetstatsDbHelper(@NonNull Context context) {
        this(context, null);
    }

    private LJQNetstatsDbHelper(@NonNull Context context, SQLiteDatabase.CursorFactory factory) {
        super(context, DB_NAME, factory, DB_VERSION);
    }

    private LJQNetstatsDbHelper(Context context, String name, SQLiteDatabase.CursorFactory factory, int version, DatabaseErrorHandler errorHandler) {
        super(context, name, factory, version, errorHandler);
    }

    @Override
    public void onCreate(SQLiteDatabase sqLiteDatabase) {
        sqLiteDatabase.execSQL(SQL_CREATE_NETSTATS_TABLE);
        sqLiteDatabase.execSQL(SQL_CREATE_NETSTATS_DETAIL_TABLE);
    }

    @Override
    public void onUpgrade(SQLiteDatabase sqLiteDatabase, int oldVersion, int newVersion) {
        LJQTools.i("db onUpgrade>>oldVersion:%d,newVersion:%d", oldVersion, newVersion);
        // Both statements use IF NOT EXISTS, so an upgrade never changes existing columns or rows;
        // a failure in the first skips the second and is only logged.
        if (oldVersion < newVersion) {
            try {
                sqLiteDatabase.execSQL(SQL_CREATE_NETSTATS_TABLE);
                sqLiteDatabase.execSQL(SQL_CREATE_NETSTATS_DETAIL_TABLE);
            } catch (Throwable e) {
                LJQTools.w("LJQDbHelper onUpgrade e:" + e.toString());
            }
        }
    }

    @Override
    public void onDowngrade(SQLiteDatabase sqLiteDatabase, int oldVersion, int newVersion) {
        // Dropping before onCreate means a downgrade loses every stored traffic record.
        sqLiteDatabase.execSQL(SQL_DELETE_NETSTATS_TABLE);
        sqLiteDatabase.execSQL(SQL_DELETE_NETSTATS_DETAIL_TABLE);
        onCreate(sqLiteDatabase);
    }
}
