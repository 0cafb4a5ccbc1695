/*
 * Keeps the main SQLite file sdk_ljq.db with three tables. ljq and system_log_data share one
 * record layout (payload list, timestamp, type, url, upload flag, tag), while common_data holds
 * idfi, idfp, sid, udid and channel columns. One process-wide instance comes from getInstance.
 * onCreate builds a fresh file, onUpgrade walks an older schema forward by comparing oldVersion
 * against the version constants, and onDowngrade wipes and rebuilds. Upgrades drop the netstats
 * and custom_reporter_data tables that files from certain older versions hold, using the drop
 * statements of LJQNetstatsDbHelper for the netstats ones. Writes go through checkAndInsert, which
 * filters with the inherited needInsert2Db and inserts only while holding the inherited write
 * lock.
 */
package com.ke.httpserver.database;

import android.annotation.SuppressLint;
import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.DatabaseErrorHandler;
import android.database.sqlite.SQLiteDatabase;
import android.support.annotation.NonNull;

import com.ke.httpserver.LJQTools;
import com.ke.httpserver.bean.LJQBaseDBBean;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.TimeUnit;

/**
 * 用于数据存储的 DbHelper 类，继承 {@link LJQBaseDbHelper}。
 */
class LJQDbHelper extends LJQBaseDbHelper {
    private static final String DB_NAME = "sdk_ljq.db";
    /**
     * Raising this number makes onUpgrade run for existing files; each constant below is the
     * schema version at which one change appeared, and onUpgrade compares it against oldVersion.
     */
    private static final int DB_VERSION = 13;// 数据库版本号
    private static final int ADD_COLUMN_CHANNEL = 4;
    public static final int ADD_COLUMN_IS_UPLOAD = 3;
    public static final int ADD_COLUMN_RECORD_TAG = 5;
    private static final int USE_DIG_BASIC_DATA = 6;
    private static final int VERSION_SUPPORT_NETSTATS = 7;
    private static final int VERSION_SUPPORT_CUSTOM_REPORTER = 8;
    private static final int VERSION_SUPPORT_SYSTEM_LOG = 9;
    private static final int ADD_COLUMN_SID_FOR_NETSTATS = 10; //记录流量表增加sid字段
    private static final int VERSION_SUPPORT_NETSTATS_DETAIL = 11; //支持增加流量明细表
    private static final int VERSION_SUPPORT_SEPARATE_NETSTATS_DB = 12; //流量独立db文件
    private static final int VERSION_SUPPORT_SEPARATE_CUSTOM_DB = 13; //自定义事件table独立db文件

    /**
     * Same column set as system_log_data; AUTOINCREMENT keeps ids of deleted rows from being
     * reused, and a row inserted without is_upload gets 0.
     */
    private static final String SQL_CREATE_DEFAULT_TABLE = "CREATE TABLE IF NOT EXISTS ljq ( "
            + "_id INTEGER PRIMARY KEY AUTOINCREMENT,"
            + "list TEXT, "
            + "timestamp INTEGER, "
            + "type TEXT, "
            + "url TEXT, "
            + "is_upload INTEGER default(0), "
            + "record_tag TEXT"
            + " )";

    private static final String SQL_DELETE_DEFAULT_TABLE
            = "DROP TABLE IF EXISTS ljq";

    /**
     * Plain INTEGER PRIMARY KEY without AUTOINCREMENT, so inserting a row whose explicit _id
     * already exists fails rather than adding a second row.
     */
    private static final String SQL_CREATE_COMMON_TABLE = "CREATE TABLE IF NOT EXISTS common_data ( "
            + "_id INTEGER PRIMARY KEY,"
            + "idfi TEXT, "
            + "idfp TEXT, "
            + "sid TEXT, "
            + "udid TEXT, "
            + "channel TEXT "
            + " )";

    private static final String SQL_DELETE_COMMON_TABLE
            = "DROP TABLE IF EXISTS common_data";

    private static final String SQL_CREATE_SYSTEM_LOG_TABLE = "CREATE TABLE IF NOT EXISTS system_log_data ( "
            + "_id INTEGER PRIMARY KEY AUTOINCREMENT,"
            + "list TEXT, "
            + "timestamp INTEGER, "
            + "type TEXT, "
            + "url TEXT, "
            + "is_upload INTEGER default(0), "
            + "record_tag TEXT"
            + " )";

    private static final String SQL_DELETE_SYSTEM_LOG_TABLE
            = "DROP TABLE IF EXISTS system_log_data";

    @SuppressLint("StaticFieldLeak")
    private static volatile LJQDbHelper mDbHelper;

    /**
     * Double-checked locking on the volatile field yields one instance per process; only the first
     * call's context reaches the constructor, and later arguments are ignored.
     */
    public static LJQDbHelper getInstance(@NonNull Context context) {
        // 双重锁单例
        if (mDbHelper == null) {
            synchronized (LJQDbHelper.class) {
                if (mDbHelper == null) {
                    mDbHelper = new LJQDbHelper(context);
                }
            }
        }
        return mDbHelper;
    }

    private LJQDbHelper(@NonNull Context context) {
        this(context, null);
    }

    private LJQDbHelper(@NonNull Context context, SQLiteDatabase.CursorFactory factory) {
        super(context, DB_NAME, factory, DB_VERSION);
    }

    private LJQDbHelper(Context context, String name, SQLiteDatabase.CursorFactory factory, int version, DatabaseErrorHandler errorHandler) {
        super(context, name, factory, version, errorHandler);
    }

    @Override
    public void onCreate(SQLiteDatabase sqLiteDatabase) {
        // A fresh file gets all three tables at once, the same set that onUpgrade leaves behind
        // for older files.
        sqLiteDatabase.execSQL(SQL_CREATE_DEFAULT_TABLE);
        sqLiteDatabase.execSQL(SQL_CREATE_COMMON_TABLE);
        sqLiteDatabase.execSQL(SQL_CREATE_SYSTEM_LOG_TABLE);
    }

    @Override
    public void onUpgrade(SQLiteDatabase sqLiteDatabase, int oldVersion, int newVersion) {
        LJQTools.i("db onUpgrade>>oldVersion:%d,newVersion:%d", oldVersion, newVersion);
        // Each block below tests oldVersion on its own, so a file several versions behind gets
        // every step that applies in one pass; e.g. oldVersion 2 gains both ljq columns, drops no
        // netstats tables (it is below 7), and has its common_data rows copied into the rebuilt
        // table.
        if (oldVersion < newVersion) {
            // An exception that no inner handler catches lands here, skips every later step and is
            // only logged, so the open still completes.
            try {
                // ljq had no is_upload column before version 3 and no record_tag column before
                // version 5; each is added on its own so one failure does not stop the other.
                if (oldVersion < ADD_COLUMN_IS_UPLOAD) {
                    try {
                        sqLiteDatabase.execSQL("ALTER TABLE ljq ADD COLUMN is_upload INTEGER default(0)");
                    } catch (Throwable e) {
                        LJQTools.w("LJQDbHelper onUpgrade is_upload e:" + e.toString());
                    }
                }
                if (oldVersion < ADD_COLUMN_RECORD_TAG) {
                    try {
                        sqLiteDatabase.execSQL("ALTER TABLE ljq ADD COLUMN record_tag TEXT");
                    } catch (Throwable e) {
                        LJQTools.w("LJQDbHelper onUpgrade record_tag e:" + e.toString());
                    }
                }

                // IF NOT EXISTS makes this a no-op when ljq already exists; an existing table is
                // not altered by this statement.
                sqLiteDatabase.execSQL(SQL_CREATE_DEFAULT_TABLE);

                // Files at versions 7 to 11 hold netstats_data in this file, and version 11 also
                // holds netstats_detail_data; from 12 those tables belong to LJQNetstatsDbHelper's
                // own file, so the copies here are dropped along with their rows.
                if (oldVersion < VERSION_SUPPORT_SEPARATE_NETSTATS_DB) {
                    if (oldVersion >= VERSION_SUPPORT_NETSTATS) {
                        sqLiteDatabase.execSQL(LJQNetstatsDbHelper.SQL_DELETE_NETSTATS_TABLE);
                    }
                    if (oldVersion >= VERSION_SUPPORT_NETSTATS_DETAIL) {
                        sqLiteDatabase.execSQL(LJQNetstatsDbHelper.SQL_DELETE_NETSTATS_DETAIL_TABLE);
                    }
                }

                // In the same way, custom_reporter_data, present from version 8, is dropped from
                // files older than 13.
                if (oldVersion < VERSION_SUPPORT_SEPARATE_CUSTOM_DB) {
                    if (oldVersion >= VERSION_SUPPORT_CUSTOM_REPORTER) {
                        sqLiteDatabase.execSQL("DROP TABLE IF EXISTS custom_reporter_data");
                    }
                }

                // With newVersion equal to DB_VERSION (13), this always runs; IF NOT EXISTS leaves
                // an existing system_log_data untouched.
                if (newVersion >= VERSION_SUPPORT_SYSTEM_LOG) {
                    sqLiteDatabase.execSQL(SQL_CREATE_SYSTEM_LOG_TABLE);
                }

                // There are three paths for common_data. Below 4, rows are copied out, the table
                // is rebuilt with the channel column and the rows are reinserted. At 4 or 5, it is
                // dropped and rebuilt empty. From 6 on, it is only created if missing.
                if (oldVersion < ADD_COLUMN_CHANNEL) {
                    Cursor commonCursor = null;
                    try {
                        // Rows are read into memory before the drop, so a failure while reading
                        // leaves the old table and its rows in place.
                        commonCursor = sqLiteDatabase.query("common_data", new String[]{"*"},
                                null, null, null, null, null);
                        List<LJQBaseDBBean> mOldCommonDataList = new ArrayList<>();
                        if (commonCursor != null) {
                            while (commonCursor.moveToNext()) {
                                LJQBaseDBBean currentData = LJQDbUtils.readCommonDataFromCursor(commonCursor);
                                mOldCommonDataList.add(currentData);
                            }
                        }

                        //增加新字段，采用增加新表迁移数据方式
                        sqLiteDatabase.execSQL(SQL_DELETE_COMMON_TABLE);
                        sqLiteDatabase.execSQL(SQL_CREATE_COMMON_TABLE);

                        // The reinserts run in one transaction; if an exception escapes the loop,
                        // none are committed and common_data stays empty after the rebuild.
                        sqLiteDatabase.beginTransaction();
                        try {
                            for (LJQBaseDBBean commonBead : mOldCommonDataList) {
                                sqLiteDatabase.insert("common_data",
                                        null, LJQDbUtils.toCommonContentValues(commonBead));
                            }
                            sqLiteDatabase.setTransactionSuccessful();
                        } finally {
                            sqLiteDatabase.endTransaction();
                        }
                    } catch (Exception e) {
                        e.printStackTrace();
                        LJQTools.w("LJQDbHelper onUpgrade commonTable e:" + e.toString());
                    } finally {
                        if (commonCursor != null) {
                            commonCursor.close();
                        }
                    }
                } else if (oldVersion < USE_DIG_BASIC_DATA) {
                    sqLiteDatabase.execSQL(SQL_DELETE_COMMON_TABLE);
                    sqLiteDatabase.execSQL(SQL_CREATE_COMMON_TABLE);
                } else {
                    //增加新表来使用增加字段
                    sqLiteDatabase.execSQL(SQL_CREATE_COMMON_TABLE);
                }
            } catch (Throwable e) {
                LJQTools.w("LJQDbHelper onUpgrade e:" + e.toString());
            }
        }
    }

    @Override
    public void onDowngrade(SQLiteDatabase sqLiteDatabase, int oldVersion, int newVersion) {
        // Any downgrade discards every stored row: all three tables and the netstats tables that
        // older files held are dropped, and onCreate rebuilds empty ones.
        sqLiteDatabase.execSQL(SQL_DELETE_DEFAULT_TABLE);
        sqLiteDatabase.execSQL(SQL_DELETE_COMMON_TABLE);
        sqLiteDatabase.execSQL(SQL_DELETE_SYSTEM_LOG_TABLE);
        // Failures while dropping the netstats tables are swallowed so that onCreate still runs.
        try {
            sqLiteDatabase.execSQL(LJQNetstatsDbHelper.SQL_DELETE_NETSTATS_TABLE);
        } catch (Throwable e) {
            //Do nothing
        }
        try {
            sqLiteDatabase.execSQL(LJQNetstatsDbHelper.SQL_DELETE_NETSTATS_DETAIL_TABLE);
        } catch (Throwable e) {
            //Do nothing
        }
        onCreate(sqLiteDatabase);
    }

    @Override
    public long checkAndInsert(@NonNull String tableName, ContentValues values) {
        // Returns 0 without writing in four cases: values is null, needInsert2Db rejects the row,
        // the lock is not taken within 3 seconds, or insert throws. Otherwise it returns
        // db.insert's result, which is the new row id or -1 on error.
        if (values == null) {
            LJQTools.w("LJQDbHelper checkAndInsert values is null !!! tableName:" + tableName);
            return 0;
        }

        long rawId = 0L;
        SQLiteDatabase db = getWritableDatabase();
        // type and record_tag, either of which may be null, are passed with the table name to the
        // inherited check, and its answer alone decides whether the row is written.
        if (!needInsert2Db(db, values.getAsString("type"), values.getAsString("record_tag"), tableName)) {
            return rawId;
        }

        try {
            // Waiting at most 3 seconds keeps a caller from blocking indefinitely behind another
            // writer; an interrupt during the wait is caught by the outer handler and yields 0.
            if (mWriteLock.tryLock(3, TimeUnit.SECONDS)) {
                try {
                    rawId = db.insert(tableName, null, values);
                } catch (Throwable e) {
                    LJQTools.w("LJQDbHelper checkAndInsert e:" + e.toString());
                } finally {
                    try {
                        // Unlocking has its own handler, so a failing unlock is logged and the
                        // insert's row id is still returned.
                        mWriteLock.unlock();
                    } catch (Exception e) {
                        LJQTools.w("LJQDbHelper checkAndInsert e2:" + e.toString());
                    }
                }
            }
        } catch (Throwable e) {
            LJQTools.w("LJQDbHelper checkAndInsert e3:" + e.toString());
        }

        return rawId;
    }
}
