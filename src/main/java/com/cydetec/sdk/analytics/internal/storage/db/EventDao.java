/*
 * Reads and writes the "events" table through one EventDbHelper created from the application
 * context. Every public method first calls openDatabase and returns -1 or an empty list when no
 * writable database can be opened. An insert or delete that hits SQLiteFullException clears the
 * whole table through deleteWhenDBFull and reports -1 or 0. getEventsSince takes the read lock
 * with tryLock and gives up at once with an empty list if it cannot get it.
 */
package com.cydetec.sdk.analytics.internal.storage.db;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteException;
import android.database.sqlite.SQLiteFullException;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;

import com.cydetec.common.utils.AppContext;
import com.cydetec.common.utils.collection.CollectionUtils;
import com.cydetec.sdk.analytics.internal.storage.bean.AnalyticsEventBean;
import com.cydetec.sdk.analytics.internal.storage.db.schema.EventTable;
import com.cydetec.sdk.analytics.util.AnalyticsLog;

import java.util.Collections;
import java.util.List;
import java.util.Locale;
import java.util.concurrent.locks.Lock;
import java.util.concurrent.locks.ReentrantReadWriteLock;

public class EventDao {


    /**
     * Upper bound on the rows returned by one getEventsSince call.
     */
    public static final int MAX_QUERY_SIZE = 200;

    private static final String TAG = "AnalyticsDb";

    private static class SingletonHolder {
        static EventDao instance = new EventDao();
    }

    public static EventDao getInstance() {
        return SingletonHolder.instance;
    }

    private final EventDbHelper dbHelper;

    /**
     * getEventsSince uses tryLock on the read side, so it only queries when no other thread holds
     * the write lock of this pair.
     */
    public ReentrantReadWriteLock mReadWriteLock = new ReentrantReadWriteLock();
    public Lock mReadLock = mReadWriteLock.readLock();

    private EventDao() {
        Context context = AppContext.getContext();
        dbHelper = new EventDbHelper(context);
    }

    /**
     * Returns the new row id, or -1 for a null event, an unopenable database or a full disk.
     * SQLiteDatabase.insert itself also returns -1 on other SQL errors.
     */
    public long insert(@Nullable AnalyticsEventBean event) {
        if (event == null) {
            return -1L;
        }
        SQLiteDatabase db = openDatabase();
        if (db == null) {
            return -1L;
        }
        long rowId;
        try {

            ContentValues cv = EventDbHelper.toContentValues(event);
            if (AnalyticsLog.enabled) {
                AnalyticsLog.info(TAG, "insertEvent to DB:" + cv.toString());
            }
            rowId = db.insert("events", null, cv);
        } catch (SQLiteFullException e) {
            AnalyticsLog.warn(TAG, "insert db failed for sqlite full,start to delete old data...");
            // Clearing the table frees space for later inserts; this event is not retried.
            deleteWhenDBFull("events");
            rowId = -1;
        }
        return rowId;
    }


    /**
     * Inserts all events in one transaction and returns how many got a row id, or -1 for a null or
     * empty list or no database. A row whose insert returns -1 is logged and skipped, and the rest
     * are still committed. For three events where the second fails, the result is 2.
     */
    public int insertInBatch(@Nullable List<AnalyticsEventBean> events) {
        if (CollectionUtils.isEmpty(events)) {
            return -1;
        }
        SQLiteDatabase db = openDatabase();
        if (db == null) {
            return -1;
        }
        int count = 0;
        boolean dbFull = false;
        db.beginTransaction();
        try {
            for (AnalyticsEventBean each : events) {

                ContentValues cv = EventDbHelper.toContentValues(each);
                long rowId = db.insert("events", null, cv);
                if (rowId == -1) {
                    AnalyticsLog.errorFormatIfEnabled(TAG, "save db failed for %s", each);
                    continue;
                }
                count++;
            }
            db.setTransactionSuccessful();
        } catch (SQLiteFullException e) {
            AnalyticsLog.warn(TAG, "insert-db-in-Batch failed for sqlite full,start to delete old data...");
            dbFull = true;
            count = 0;
        } catch (Throwable e) {
            AnalyticsLog.warn(TAG, "insert-db-in-Batch failed. e:" + e);
            count = 0;
        } finally {
            try {
                db.endTransaction();
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
        // The table is cleared only after endTransaction, outside the rolled-back transaction, so
        // the delete is not undone with it.
        if (dbFull) {
            deleteWhenDBFull("events");
        }
        if (AnalyticsLog.enabled) {
            AnalyticsLog.info(TAG, "insertEventInBatch to DB,succeedCount:" + count);
        }
        return count;
    }


    /**
     * With timestamp 0, returns the 200 newest rows ordered by ts. Otherwise it returns at most
     * 200 rows whose ts is at least timestamp, with no ORDER BY. The cursor is closed and the lock
     * released in finally, and any error yields an empty list.
     */
    @NonNull
    public List<AnalyticsEventBean> getEventsSince(long timestamp) {
        SQLiteDatabase db = openDatabase();
        if (db == null) {
            return Collections.emptyList();
        }
        Cursor c = null;
        if (mReadLock.tryLock()) {
            try {
                if (timestamp == 0) {

                    String idDescLimitMax = "ts" + " DESC"
                            + " LIMIT " + String.format(Locale.US, "%d", MAX_QUERY_SIZE)
                            + " OFFSET 0 ";
                    c = db.query("events", EventTable.COLUMNS, null, null, null, null, idDescLimitMax);
                } else {

                    String whereWithTs = "ts" + " >= ?  LIMIT " + MAX_QUERY_SIZE;
                    String[] whereArgsTs = {String.valueOf(timestamp)};
                    c = db.query("events", EventTable.COLUMNS, whereWithTs, whereArgsTs, null, null, null);
                }
                if (c == null) {
                    return Collections.emptyList();
                }
                return EventDbHelper.readFromCursor(c);
            } catch (Throwable exp) {
                exp.printStackTrace();
            } finally {
                if (c != null) {
                    c.close();
                }
                mReadLock.unlock();
            }
        }
        return Collections.emptyList();
    }


    /**
     * Deletes rows strictly older than timestamp and returns how many went. Returns -1 when there
     * is no database or the disk is full.
     */
    public int deleteBefore(long timestamp) {
        SQLiteDatabase db = openDatabase();
        if (db == null) {
            return -1;
        }
        String whereClause = "ts" + " < ?";
        String[] whereArgs = {String.valueOf(timestamp)};
        int rowsEffected = 0;
        try {
            rowsEffected = db.delete("events", whereClause, whereArgs);
        } catch (SQLiteFullException e) {
            AnalyticsLog.warn(TAG, "delete db failed for sqlite full,start to delete old data...");
            deleteWhenDBFull("events");
            rowsEffected = -1;
        }
        return rowsEffected;
    }


    /**
     * Both bounds are inclusive, and the arguments list endTs first to match the order of the
     * placeholders. For startTs 100 and endTs 200, rows with ts 100 and ts 200 are deleted as
     * well.
     */
    public int deleteBetween(long startTs, long endTs) {
        SQLiteDatabase db = openDatabase();
        if (db == null) {
            return -1;
        }
        String whereClause = "ts" + " <= ? AND " + "ts" + " >= ? ";
        String[] whereArgs = {String.valueOf(endTs), String.valueOf(startTs)};
        int rowsEffected = 0;
        try {
            rowsEffected = db.delete("events", whereClause, whereArgs);
        } catch (SQLiteFullException e) {
            AnalyticsLog.warn(TAG, "delete db failed for sqlite full,start to delete old data...");
            deleteWhenDBFull("events");
            rowsEffected = -1;
        }
        return rowsEffected;
    }


    public int deleteByIds(long[] ids) {
        if (ids == null || ids.length == 0) {
            return -1;
        }
        SQLiteDatabase db = openDatabase();
        if (db == null) {
            return -1;
        }
        int rowsEffected = 0;
        // For ids {4, 7, 9}, the loop writes every id but the last and the result is "(4, 7, 9)".
        // For a single id {5}, the loop is skipped and the result is "(5)".
        StringBuilder sb = new StringBuilder("(");
        for (int i = 0; i < ids.length - 1; i++) {
            sb.append(ids[i]).append(", ");
        }
        sb.append(ids[ids.length - 1]).append(")");
        try {
            rowsEffected = db.delete("events", "_id in" + sb.toString(), null);
        } catch (SQLiteFullException e) {
            AnalyticsLog.warn(TAG, "delete db failed for sqlite full,start to delete old data...");
            deleteWhenDBFull("events");
            rowsEffected = -1;
        }
        return rowsEffected;
    }

    @Nullable
    private SQLiteDatabase openDatabase() {
        SQLiteDatabase db = null;
        try {
            db = dbHelper.getWritableDatabase();
        } catch (SQLiteException e) {
            AnalyticsLog.errorThrowable(TAG, "cannot open db for writing", e);
        }
        return db;
    }


    /**
     * Deletes every row of tabName with a null where clause and returns the count. Returns 0 if
     * the database cannot be opened or the delete throws.
     */
    private int deleteWhenDBFull(@NonNull String tabName) {
        int delectRows = 0;
        try {
            SQLiteDatabase db = openDatabase();
            if (db != null) {
                delectRows = db.delete(tabName, null, null);
            }
        } catch (Throwable e) {
            AnalyticsLog.warn(TAG, "delete when db full failed,e:" + e.toString());
        }
        return delectRows;
    }
}
