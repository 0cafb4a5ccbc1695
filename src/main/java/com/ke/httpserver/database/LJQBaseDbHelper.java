/*
 * Wraps a SQLite database with one read/write lock that every read and write shares. Each lock
 * attempt waits at most 3 s and then gives up with 0 or null instead of blocking. Inserts pass
 * through checkAndInsert, which drops a crash row once the same record_tag has reached the daily
 * limit, and bulkInsert wraps many such inserts in one transaction. Errors are logged and
 * swallowed, so callers see them only as a zero count or a null cursor. deleteWhenDBFull trims a
 * table after a full-disk error on update, and clearOverMaxThresholdData trims rows past a cap.
 */
package com.ke.httpserver.database;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.DatabaseErrorHandler;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteFullException;
import android.database.sqlite.SQLiteOpenHelper;
import android.support.annotation.NonNull;
import android.text.TextUtils;

import com.ke.httpserver.LJQTools;

import java.util.concurrent.TimeUnit;
import java.util.concurrent.locks.Lock;
import java.util.concurrent.locks.ReentrantReadWriteLock;

public class LJQBaseDbHelper extends SQLiteOpenHelper {

    /**
     * The reentrant lock lets a thread that holds the write lock also take the read lock.
     * checkAndInsert relies on this when it runs inside bulkInsert.
     */
    public ReentrantReadWriteLock mReadWriteLock = new ReentrantReadWriteLock();
    public Lock mReadLock = mReadWriteLock.readLock();
    public Lock mWriteLock = mReadWriteLock.writeLock();

    public LJQBaseDbHelper(Context context, String name, SQLiteDatabase.CursorFactory factory, int version) {
        super(context, name, factory, version);
    }

    public LJQBaseDbHelper(Context context, String name, SQLiteDatabase.CursorFactory factory, int version, DatabaseErrorHandler errorHandler) {
        super(context, name, factory, version, errorHandler);
    }

    /**
     * Left empty, as are onUpgrade and onDowngrade, so this class creates and migrates no tables
     * itself.
     */
    @Override
    public void onCreate(SQLiteDatabase db) {
    }

    /**
     * Waits up to 3 s for the lock, as LJQDbHelper does for inserts, so that an insert, query,
     * update or delete of the pool's other threads (the start runs the purge and the uploads at
     * once) is not dropped.
     */
    static boolean tryLock(Lock lock) {
        try {
            return lock.tryLock(3, TimeUnit.SECONDS);
        } catch (InterruptedException e) {
            // Restores the interrupt flag so the caller's thread can still see it; the lock counts
            // as not taken.
            Thread.currentThread().interrupt();
            return false;
        }
    }

    @Override
    public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
    }

    @Override
    public void onDowngrade(SQLiteDatabase db, int oldVersion, int newVersion) {
    }

    long insert(@NonNull String tableName, ContentValues values) {
        if (TextUtils.isEmpty(tableName)) {
            // 0 is also what a filtered crash row or a busy lock gives, so 0 alone does not tell
            // why nothing was stored.
            return 0;
        }
        return checkAndInsert(tableName, values);
    }

    int delete(@NonNull String tableName, String whereClause, String[] whereArgs) {
        if (TextUtils.isEmpty(tableName)) {
            return 0;
        }
        // Opened before the lock is tried, so the database is opened, and created if needed, even
        // when the delete is then skipped.
        SQLiteDatabase db = getWritableDatabase();
        int delCount = 0;
        // tryLock waits up to 3 s. If another thread still holds either side of the read/write
        // lock, nothing is deleted and 0 is returned.
        if (tryLock(mWriteLock)) {
            try {
                delCount = db.delete(tableName, whereClause, whereArgs);
            } catch (Throwable e) {
                LJQTools.w("LJQBaseDbHelper delete e:" + e.toString());
            } finally {
                try {
                    mWriteLock.unlock();
                } catch (Throwable e) {
                    LJQTools.w("LJQBaseDbHelper delete unlock e:" + e.toString());
                }
            }
        }
        LJQTools.i("LJQBaseDbHelper delete end >>table: " + tableName + "; delCount : " + delCount);
        return delCount;
    }

    Cursor query(String tableName, String[] columns, String where, String[] whereArgs, String order) {
        if (TextUtils.isEmpty(tableName)) {
            return null;
        }
        SQLiteDatabase db = getWritableDatabase();
        // The read lock covers only creating the cursor, not reading its rows. The caller closes
        // the returned cursor. A lock still busy after 3 s, or any error, returns null.
        if (tryLock(mReadLock)) {
            try {
                return db.query(tableName, columns, where, whereArgs, order, null, null);
            } catch (Throwable e) {
                LJQTools.w("LJQBaseDbHelper query e:" + e.toString());
            } finally {
                mReadLock.unlock();
            }
        }
        return null;
    }

    Cursor queryCount(String tableName, String where, String[] whereArgs){
        if (TextUtils.isEmpty(tableName)) {
            return null;
        }
        SQLiteDatabase db = getWritableDatabase();
        if (tryLock(mReadLock)) {
            try{
                // With an empty where, the count covers the whole table, as in "select count(*)
                // from ljq". Otherwise where is appended as is and its ? marks are bound from
                // whereArgs. The caller reads the count from column 0 and closes the cursor.
                String sql = TextUtils.isEmpty(where) ? "select count(*) from "
                        + tableName : "select count(*) from " + tableName + " where " + where;
                return db.rawQuery(sql, whereArgs);
            } catch (Throwable e){
                LJQTools.w("LJQBaseDbHelper queryCount e:" + e.toString());
            } finally {
                mReadLock.unlock();
            }
        }
        return null;
    }

    int update(@NonNull String tableName, ContentValues values, String whereClause, String[] whereArgs) {
        if (TextUtils.isEmpty(tableName)) {
            return 0;
        }
        SQLiteDatabase db = getWritableDatabase();
        // A write lock still busy after 3 s returns 0 without updating.
        if (tryLock(mWriteLock)) {
            try{
                return db.update(tableName, values, whereClause, whereArgs);
            } catch (SQLiteFullException fullE){
                LJQTools.w("LJQBaseDbHelper update fullE:" + fullE.toString());
                deleteWhenDBFull(tableName);
            } catch (Throwable e){
                LJQTools.w("LJQBaseDbHelper update e:" + e.toString());
            } finally {
                mWriteLock.unlock();
            }
        }
        return 0;
    }

    // 满了清一线
    int deleteWhenDBFull(@NonNull String tableName) {
        // For the five named tables, rows are sorted newest first and the newest 2 are skipped (10
        // for the two netstats tables). The next MAX_SAVE_COUNT rows are deleted, and older rows
        // past that window stay. If the limit were 100, a 300-row ljq table would lose its 3rd to
        // 102nd newest rows. Any other table name leaves whereSql null, and every row is deleted.
        // The method takes no lock itself.
        int count = 0;
        try {
            String whereSql = null;
            String parameter = " select _id from " + tableName;
            if (TextUtils.equals("ljq", tableName)) {
                whereSql = parameter + " ORDER BY timestamp DESC LIMIT " + LJQDbUtils.MAX_SAVE_COUNT_FOR_DEFAULT + " OFFSET " + 2;
            } else if (TextUtils.equals("netstats_data", tableName)) {
                whereSql = parameter + " ORDER BY timestamp DESC LIMIT " + LJQDbUtils.MAX_SAVE_COUNT_FOR_NETSTATS + " OFFSET " + 10;
            } else if (TextUtils.equals("custom_reporter_data", tableName)) {
                whereSql = parameter + " ORDER BY timestamp DESC LIMIT " + LJQDbUtils.MAX_SAVE_COUNT_FOR_DEFAULT + " OFFSET " + 2;
            } else if (TextUtils.equals("custom_event_data", tableName)) {
                whereSql = parameter + " ORDER BY timestamp DESC LIMIT " + LJQDbUtils.MAX_SAVE_COUNT_FOR_DEFAULT + " OFFSET " + 2;
            } else if (TextUtils.equals("netstats_detail_data", tableName)) {
                whereSql = parameter + " ORDER BY timestamp DESC LIMIT " + LJQDbUtils.MAX_SAVE_COUNT_FOR_NETSTATS_DETAIL + " OFFSET " + 10;
            }
            SQLiteDatabase db = getWritableDatabase();
            if (!TextUtils.isEmpty(whereSql)) {
                // new String[0] binds nothing, since the subquery has no ? marks.
                count = db.delete(tableName, "_id in (" + whereSql + ")", new String[0]);
            } else {
                count = db.delete(tableName, null, null);
            }
            LJQTools.i("LJQBaseDbHelper deleteWhenDBFull() delete count = " + count);
        } catch (Throwable e) {
            LJQTools.i("LJQBaseDbHelper deleteWhenDBFull() e: " + e.toString());
        }
        return count;
    }

    /**
     * All rows share one transaction, which runs under the write lock: the lock is taken first,
     * as a writer holding it would otherwise wait for the transaction's connection while each row
     * waited for the lock. Each row's own lock is then taken at once. Rows filtered as crashes are
     * left out of the count. A lock still busy after 3 s, or an empty array, returns 0.
     */
    int bulkInsert(@NonNull String tableName, @NonNull ContentValues[] values) {
        int count = 0;
        SQLiteDatabase db = getWritableDatabase();
        if (!tryLock(mWriteLock)) {
            return 0;
        }
        try {
            db.beginTransaction();
            for (ContentValues value: values) {
                // checkAndInsert returns the row id, -1 from a failed db.insert, or 0 for a
                // filtered or null row; only a positive id is counted.
                if (checkAndInsert(tableName, value) > 0) {
                    count ++;
                }
            }
            // If anything is thrown from the loop, such as a null values array, this line is
            // skipped. endTransaction then rolls back every row, while count still holds what was
            // counted.
            db.setTransactionSuccessful();
        } catch (Throwable t) {
            t.printStackTrace();
        } finally{
            if (db != null) {
                db.endTransaction();
            }
            mWriteLock.unlock();
        }
        return count;
    }

    public long checkAndInsert(@NonNull String tableName, ContentValues values) {
        // A null row is logged and counted as not inserted.
        if (values == null) {
            LJQTools.w("LJQBaseDbHelper checkAndInsert values is null !!! tableName:" + tableName);
            return 0;
        }
        SQLiteDatabase db = getWritableDatabase();
        // The crash filter runs before the write lock is tried and takes the read lock on its own.
        // Inside bulkInsert the thread already holds the write lock, so it may take the read lock
        // and then re-enter the write lock.
        if (needInsert2Db(db, values.getAsString("type"), values.getAsString("record_tag"), tableName) && tryLock(mWriteLock)) {
            try {
                // db.insert returns the new row id, or -1 when the insert fails.
                return db.insert(tableName, null, values);
            } catch (Throwable e) {
                LJQTools.w("LJQBaseDbHelper checkAndInsert e:" + e.toString());
            } finally {
                try{
                    mWriteLock.unlock();
                }catch (Exception e2){
                    LJQTools.w("LJQBaseDbHelper checkAndInsert e2:" + e2.toString());
                }
            }
        }
        return 0;
    }

    public boolean needInsert2Db(SQLiteDatabase db, String type, String recordTag, String tableName) {
        // A row passes if its type is not "crash" or its record_tag is empty. A tagged crash row
        // passes only when isOverSameCrashMaxOneDay returns false.
        return !TextUtils.equals(type, "crash") || TextUtils.isEmpty(recordTag) || !isOverSameCrashMaxOneDay(db, tableName, recordTag);
    }

    @SuppressWarnings("TryFinallyCanBeTryWithResources")
    private boolean isOverSameCrashMaxOneDay(SQLiteDatabase db, String tableName, String md5Tag){
        if(db == null || TextUtils.isEmpty(tableName) || TextUtils.isEmpty(md5Tag)){
            return false;
        }
        // Starts true, so a read lock busy past 3 s, a failed query or an empty cursor all count
        // as the limit reached, and the crash row is dropped.
        boolean canInsert = true;
        Cursor cursor = null;
        String countSql = " SELECT COUNT(*) FROM " + tableName +
                " WHERE type='crash' AND record_tag = ? AND timestamp >= ? AND timestamp < ? ";
        // The range is half-open, so a row stamped exactly at the end time is not counted.
        String[] std = new String[]{md5Tag, String.valueOf(LJQTools.getStartTimeOfToday()), String.valueOf(LJQTools.getEndTimeOfToday())};

        if(tryLock(mReadLock)){
            try{
                cursor = db.rawQuery(countSql, std);
                if(cursor != null && cursor.moveToFirst()){
                    // Below the limit the result turns false, so needInsert2Db lets the row in.
                    // With a limit of 3, two crashes today give false and a third is stored; three
                    // give true and a fourth is dropped.
                    if(cursor.getInt(0) < LJQDbUtils.MAX_SAVE_SAME_CRASH_ONE_DAY){
                        canInsert = false;
                    }
                }
            }catch(Throwable e){
                e.printStackTrace();
            }finally{
                if(cursor != null){
                    cursor.close();
                }
                mReadLock.unlock();
            }
        }
        LJQTools.i("LJQBaseDbHelper isOverSameCrashMaxOneDay:" + canInsert);
        return canInsert;
    }

    // 清除超过限制阈值的部分
    int clearOverMaxThresholdData(@NonNull String tableName, @LJQInfoType String type, int unUploadCount) {
        int deleteCount = 0;
        // A zero or negative cap deletes nothing, so no table is emptied here.
        if (TextUtils.isEmpty(tableName) || unUploadCount <= 0) {
            return deleteCount;
        }

        try {
            String whereSql = null;
            String parameter = " select _id from " + tableName;
            // Only the ljq table narrows rows by type, and only when type is non-empty; the other
            // branches rank all rows. With unUploadCount 100 and 250 ranked rows, the 150 oldest
            // are selected for deletion.
            if (TextUtils.equals("ljq", tableName)) {
                if (!TextUtils.isEmpty(type)) {
                    whereSql = parameter + " where type = '" + type +
                            "' " + " ORDER BY timestamp DESC LIMIT -1 OFFSET " + unUploadCount;
                } else {
                    whereSql = parameter + " _id " + " ORDER BY timestamp DESC LIMIT -1 OFFSET " + unUploadCount;
                }
            } else {
                whereSql = parameter + " _id " + " ORDER BY timestamp DESC LIMIT -1 OFFSET " + unUploadCount;
            }
            // LIMIT -1 selects every row past the cap, so the table comes down to it. Goes through
            // delete(), which takes the write lock itself, so a lock busy past 3 s deletes nothing.
            deleteCount = delete(tableName, "_id in (" + whereSql + ")", new String[0]);
            LJQTools.i("LJQBaseDbHelper clearOverMaxThresholdData() delete count = %d ", deleteCount);
        } catch (Exception e) {
            e.printStackTrace();
        }

        return deleteCount;

    }

}
