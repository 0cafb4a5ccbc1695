/*
 * Stores, reads and deletes typed records (network stats, network detail, crash, logs, custom
 * events) and one common-info row, always through content URIs that LJQContentProvider builds from
 * the record type. Writes go through toContentValues or toCommonContentValues; every read goes
 * through query or queryCommonData, which copy the cursor into beans with the private readers and
 * then close it. Most read helpers only build a selection, its arguments and a sort-order string,
 * often from getLimitValueSQL, and hand them to query. Writes and deletes are synchronized on the
 * class, so bulk and single inserts never interleave with each other, while reads are not locked.
 * Failures are logged and turned into -1, null, 0 or an empty list rather than thrown.
 */
package com.ke.httpserver.database;

import android.content.ContentResolver;
import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.net.Uri;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.text.TextUtils;

import com.ke.httpserver.LJQTools;
import com.ke.httpserver.bean.LJQBaseDBBean;
import com.ke.httpserver.bean.LJQDBBean;
import com.ke.httpserver.database.table.LJQTableColumns;
import com.ke.httpserver.upload.LJQUploadUtils;
import com.cydetec.common.utils.thread.ThreadPoolUtils;
import com.qihoo360.replugin.a_2;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;
import java.util.Locale;
import java.util.Map;

public class LJQDbUtils {

    /**
     * Per-type sort-order template passed as the sortOrder argument; %d is filled with the row
     * cap, newest _id first with no offset.
     */
    private static final String LIMIT_VALUE_FORMAT = " _id ORDER BY _id DESC LIMIT %d OFFSET 0 ";

    /**
     * Orders beans by ascending timestamp, so the oldest record comes first; only
     * getUploadDataByType uses it.
     */
    private static Comparator<LJQDBBean> sDbBeanComparator = new Comparator<LJQDBBean>() {
        @Override
        public int compare(LJQDBBean o1, LJQDBBean o2) {
            return compareLong(o1.timestamp, o2.timestamp);
        }
    };

    /**
     * 每个类型的数据的最大保存条数
     */
    public static int MAX_SAVE_COUNT_FOR_DEFAULT = 1000;//默认。其他类型
    public static int MAX_SAVE_COUNT_FOR_NETSTATS_DETAIL = 1000;
    public static int MAX_SAVE_COUNT_FOR_NETSTATS = 1000;
    public static int MAX_SAVE_SAME_CRASH_ONE_DAY = 1000;//单个用户 + 一种crash信息在一天内，最多允许的crash

    /**
     * 每次查询的最大条数
     */
    public static final int MAX_VALUE_NETSTATS_DETAIL = 50;

    public static final int MAX_VALUE_NETSTATS = 100;
    public static final int MAX_VALUE_CUSTOMER_EVENT = 50;
    public static final int MAX_VALUE_NETSTATS_FOR_CRASH = 30;
    /**
     * Plays two roles here: the batch size for bulkInsertLJQInfo and the default row cap that
     * getLimitValueSQL applies to types without their own cap.
     */
    private static final int MAX_VALUE = 30;

    /**
     * 批量插入。每 MAX_VALUE 条提交一次，提交失败时该批数据逐条插入。
     *
     * @param type         数据类型
     * @param listLjqInfos 数据
     */
    public static synchronized void bulkInsertLJQInfo(@LJQInfoType String type, @Nullable List<LJQDBBean> listLjqInfos) {
        // Null or empty input writes nothing and logs nothing.
        if (listLjqInfos == null || listLjqInfos.isEmpty()) {
            return;
        }
        Context context = LJQUploadUtils.getAppContext();
        // The first array is sized to the list only when the list is shorter than one batch, so a
        // list of 10 gets a 10-slot array and is sent whole by the last-item branch at j = 9.
        ContentValues[] values = new ContentValues[Math.min(MAX_VALUE, listLjqInfos.size())];
        int i = 0;
        int batchCount = 0;
        for (int j = 0; j < listLjqInfos.size(); j++) {
            // A zero timestamp is replaced by the current time, and this changes the caller's bean
            // as well as the stored row.
            if (listLjqInfos.get(j).timestamp == 0) {
                listLjqInfos.get(j).timestamp = System.currentTimeMillis();
            }
            ContentValues contentValues = toContentValues(listLjqInfos.get(j));
            values[i++] = contentValues;
            // A full batch of 30 is sent at once. For 65 items, batches go out at j = 29 (items
            // 0-29) and j = 59 (items 30-59), then the last-item branch sends items 60-64 with i =
            // 5.
            if (i == MAX_VALUE) {
                int rowNum = 0;
                try {
                    context.getContentResolver();
                    rowNum = com.qihoo360.replugin.loader.c.a_2.a(a_2.na(), LJQContentProvider.getUriByType(type), values);
                } catch (Throwable throwable) {
                    throwable.printStackTrace();
                    // A thrown call is treated as -1 so it always falls into the per-item fallback
                    // below.
                    rowNum = -1;
                }
                // When the returned int does not equal the number of values sent, every item of
                // this batch, from batchCount to j, is inserted again one by one through
                // insertLJQInfo. Because the method is synchronized, the nested call reuses the
                // held lock.
                if (rowNum != i) {
                    for (int k = batchCount; k <= j; k++) {
                        insertLJQInfo(listLjqInfos.get(k));
                    }
                } else {
                    LJQTools.i("bulkInsertLJQInfo() type[%s] succeed! data:%d -- %d", type, batchCount, j);
                }
                // batchCount always marks the list index where the next batch starts, which the
                // fallback loop needs.
                batchCount += MAX_VALUE;
                // Later batches get a fresh 30-slot array, so a short final batch leaves its
                // unused slots null.
                values = new ContentValues[MAX_VALUE];
                i = 0;
            } else if (j == listLjqInfos.size() - 1) {
                int rowNum = 0;
                try {
                    context.getContentResolver();
                    rowNum = com.qihoo360.replugin.loader.c.a_2.a(a_2.na(), LJQContentProvider.getUriByType(type), values);
                } catch (Throwable throwable) {
                    throwable.printStackTrace();
                    rowNum = -1;
                }
                if (rowNum != i) {
                    for (int k = batchCount; k <= j; k++) {
                        insertLJQInfo(listLjqInfos.get(k));
                    }
                }
                // Logged whether or not the fallback ran.
                LJQTools.i("bulkInsertLJQInfo() type[%s] finished! data:%d -- %d", type, batchCount, j);
            }
        }
    }

    /**
     * 这里使用的是ContentProvider组件
     */
    public static synchronized long insertLJQInfo(@Nullable LJQDBBean ljqInfo) {
        // Returns -1 both for null input and for any failed insert.
        if (ljqInfo == null) {
            return -1;
        }
        if (ljqInfo.timestamp == 0) {
            ljqInfo.timestamp = System.currentTimeMillis();
        }
        ContentValues values = toContentValues(ljqInfo);
        Uri result;
        int id = -1;
        try {
            LJQUploadUtils.getAppContext().getContentResolver();
            // The record type picks the target URI, so ljqInfo.type must be a type
            // LJQContentProvider knows.
            result = com.qihoo360.replugin.loader.c.a_2.a(a_2.na(), LJQContentProvider.getUriByType(ljqInfo.type), values);
            if (result != null) {
                LJQTools.i("insertLJQInfo() succeed! result uri:" + result.toString());
                // The new row id is taken from the last path segment of the returned Uri, e.g.
                // ".../5" gives 5. If that segment is missing or not numeric, the method returns
                // -1 even though a Uri came back.
                String lastId = result.getLastPathSegment();
                if (!TextUtils.isEmpty(lastId)) {
                    try {
                        id = Integer.parseInt(lastId);
                    } catch (Throwable throwable) {
                        LJQTools.w("insertLJQInfo() parse row id error! lastPath:" + lastId + ";error:" + throwable.toString());
                    }
                }
            } else {
                LJQTools.i("insertLJQInfo() failed! result uri is null!");
            }
        } catch (Throwable throwable) {
            throwable.printStackTrace();
            LJQTools.i("insertLJQInfo() e:" + throwable.toString());
        }
        return id;
    }

    /**
     * type 数据类型、timestamp时间戳
     */
    public static List<LJQDBBean> queryLJQInfoSince(@LJQInfoType String type, long timestamp) {
        // Without a type there is no URI to query, so the result is empty.
        if (TextUtils.isEmpty(type)) {
            return Collections.emptyList();
        }
        String selection = "timestamp > ? AND type = ?";
        // A timestamp of 0 means no time filter: every row of the type comes back newest _id first
        // with no row cap. Any other value also applies the per-type cap from getLimitValueSQL.
        String order = (timestamp == 0 ? "_id ORDER BY _id DESC" : getLimitValueSQL(type));/// 如果传递0进来，表示不限制插入时间。
        // The bound arguments follow the placeholder order, timestamp first and then type, and the
        // comparison is strict, so rows stamped exactly at timestamp are left out.
        String[] selectionArgs = new String[]{String.valueOf(timestamp), type};
        return query(type, selection, selectionArgs, order);
    }

    /**
     * Builds the default capped sort order for a type, e.g. "netstats" gives LIMIT 100,
     * "netstats_detail" and "custom_event" give LIMIT 50, and any other type gives LIMIT 30. An
     * empty type gives "", which means no order and no cap. Locale.US keeps the number in ASCII
     * digits.
     */
    public static String getLimitValueSQL(@LJQInfoType String type) {
        if (TextUtils.isEmpty(type)) {
            return "";
        }
        String LIMIT_VALUE;
        if ("netstats".equals(type)) {
            LIMIT_VALUE = String.format(Locale.US, LIMIT_VALUE_FORMAT, MAX_VALUE_NETSTATS);
        } else if ("netstats_detail".equals(type)) {
            LIMIT_VALUE = String.format(Locale.US, LIMIT_VALUE_FORMAT, MAX_VALUE_NETSTATS_DETAIL);
        } else if ("custom_event".equals(type)) {
            LIMIT_VALUE = String.format(Locale.US, LIMIT_VALUE_FORMAT, MAX_VALUE_CUSTOMER_EVENT);
        } else {
            LIMIT_VALUE = String.format(Locale.US, LIMIT_VALUE_FORMAT, MAX_VALUE);
        }
        return LIMIT_VALUE;
    }

    public static List<LJQDBBean> queryNotUploadedDataByType(@LJQInfoType String type) {
        if (TextUtils.isEmpty(type)) {
            return Collections.emptyList();
        }
        String selection;
        String[] selectionArgs;
        // "Not uploaded" means is_upload is not 1. The netstats types also require record_tag "1",
        // and netstats_detail additionally requires s3filepath to differ from "0", so detail rows
        // still waiting for their S3 path are left out here.
        if ("netstats".equals(type)) {
            selection = "type = ?  AND is_upload != ?  AND record_tag = ? ";
            selectionArgs = new String[]{type, String.valueOf(1), "1"};
        } else if ("netstats_detail".equals(type)) {
            selection = "type = ?  AND is_upload != ?  AND record_tag = ?  AND s3filepath != ? ";
            selectionArgs = new String[]{type, String.valueOf(1), "1", "0"};
        } else {
            selection = "type = ?  AND is_upload != ? ";
            selectionArgs = new String[]{type, String.valueOf(1)};
        }
        String RES = getLimitValueSQL(type);
        return query(type, selection, selectionArgs, RES);
    }

    /**
     * 网络数据：未上传到S3的数据。query by type
     */
    public static List<LJQDBBean> queryNotUploadedS3DataByType(@LJQInfoType String type) {
        // Only "netstats_detail" rows carry s3filepath, so every other type returns empty.
        if (TextUtils.isEmpty(type) || !"netstats_detail".equals(type)) {
            return Collections.emptyList();
        }
        // Picks tagged detail rows whose s3filepath is still "0", the opposite set of the one
        // queryNotUploadedDataByType returns for this type.
        String selection = "type = ?  AND record_tag = ?  AND s3filepath = ? ";
        String[] selectionArgs = new String[]{type, "1", "0"};
        String RES = getLimitValueSQL(type);
        return query(type, selection, selectionArgs, RES);
    }

    /**
     * 网络数据：未上传到S3的数据。query by type & sid
     */
    public static List<LJQDBBean> queryNotUploadedS3Data(@LJQInfoType String type, String sid, @LJQOrderType String order, int count) {
        if (TextUtils.isEmpty(sid) || !"netstats_detail".equals(type)) {
            return Collections.emptyList();
        }
        String selection = "type = ?  AND sid = ?  AND s3filepath = ? ";
        String[] selectionArgs = new String[]{type, sid, "0"};
        // The caller's order and count are appended directly into the sort string; an empty order
        // falls back to DESC. For example, "ASC" and 20 give " _id ORDER BY _id ASC LIMIT 20
        // OFFSET 0 ".
        String RES = " _id" + " ORDER BY _id " + (TextUtils.isEmpty(order) ? "DESC" : order) + " LIMIT " + count + " OFFSET 0 ";
        return query(type, selection, selectionArgs, RES);
    }

    /**
     * 抢救数据，获取指定时间段的数据
     *
     * @param type      数据类型
     * @param beginTime 开始抢救的时间
     * @param endTime   结束抢救的时间
     * @return 抢救的数据
     */
    public static List<LJQDBBean> querySalvageDBNetLog(@LJQInfoType String type, @LJQOrderType String order, long beginTime, long endTime) {
        if (!"netstats_detail".equals(type)) {
            return Collections.emptyList();
        }
        // Both time bounds are exclusive, and unlike the regular queries neither record_tag nor
        // is_upload is checked, so every detail row still at s3filepath "0" inside the window is
        // returned.
        String selection = "type = ?  AND s3filepath = ?  AND timestamp > ?  AND timestamp < ?";
        String[] selectionArgs = new String[]{type, "0", String.valueOf(beginTime), String.valueOf(endTime)};
        // No LIMIT is added, so the whole window comes back in one list.
        String selectOrder = " _id" + " ORDER BY _id " + (TextUtils.isEmpty(order) ? "DESC" : order);// 抢救数据：不走常规的排序通道(默认）
        return query(type, selection, selectionArgs, selectOrder);
    }

    /**
     * 按类型及 key value 条件查询
     */
    public static List<LJQDBBean> queryDataByType(@LJQInfoType String comminType, Map<String, String> parame) {
        if (TextUtils.isEmpty(comminType)) {
            return Collections.emptyList();
        }
        StringBuilder selectionBuilder = new StringBuilder();
        selectionBuilder.append("type").append(" = ? ");
        List<String> selectionArgs = new ArrayList<>();
        selectionArgs.add(comminType);
        if (parame != null && !parame.isEmpty()) {
            // Each non-empty key is written into the SQL text as a column name while its value is
            // bound as an argument. Entries with an empty key or value are skipped, and conditions
            // are joined with AND in the map's iteration order.
            for (Map.Entry<String, String> entry : parame.entrySet()) {
                if (!TextUtils.isEmpty(entry.getKey()) && !TextUtils.isEmpty(entry.getValue())) {
                    // 条件值作为参数传入，不拼接进SQL
                    selectionBuilder.append(" AND ").append(entry.getKey()).append(" = ?");
                    selectionArgs.add(entry.getValue());
                }
            }
        }
        String order = getLimitValueSQL(comminType);
        return query(comminType, selectionBuilder.toString(), selectionArgs.toArray(new String[0]), order);
    }

    public static long queryNotUploadedCount(@LJQInfoType String type) {
        if (TextUtils.isEmpty(type)) {
            return 0;
        }
        String selection;
        String[] selectionArgs;
        // For the netstats types the selection does not filter on type; the type only chooses the
        // URI. Netstats counts rows with record_tag "1", and netstats_detail also requires an S3
        // path other than "0".
        if ("netstats".equals(type)) {
            selection = "record_tag = ? ";
            selectionArgs = new String[]{"1"};
        } else if ("netstats_detail".equals(type)) {
            selection = "record_tag = ?  AND s3filepath != ? ";
            selectionArgs = new String[]{"1", "0"};
        } else {
            selection = "type = ?  AND is_upload != ? ";
            selectionArgs = new String[]{type, String.valueOf(1)};
        }
        long count = 0;
        Cursor cursor = null;
        try {
            ContentResolver resolver = LJQUploadUtils.getAppContext().getContentResolver();
            if (resolver == null) {
                return count;
            }
            // Passing a null projection leaves the columns to the provider, and the count is then
            // read as a long from column 0 of the first row.
            cursor = com.qihoo360.replugin.loader.c.a_2.a(a_2.na(), LJQContentProvider.getUriByType(type), null, selection,
                    selectionArgs, null);
            if (cursor == null) {
                return count;
            }
            // The result of moveToFirst is not checked. If reading column 0 throws, the catch
            // below returns 0.
            cursor.moveToFirst();
            count = cursor.getLong(0);
            LJQTools.w("LJQDbUtils >> queryNotUploadedCount type:" + type + "; count:" + count);
        } catch (Throwable throwable) {
            count = 0;
            throwable.printStackTrace();
            LJQTools.i("LJQDbUtils >> queryNotUploadedCount type:" + type + "; e:" + throwable.toString());
        } finally {
            if (cursor != null) {
                cursor.close();
            }
        }
        return count;
    }

    public static List<LJQDBBean> queryLJQInfoListBySelection(@LJQInfoType String type, String selection, @LJQOrderType String order, int count) {
        if (TextUtils.isEmpty(type)) {
            return Collections.emptyList();
        }
        StringBuilder selectionBuilder = new StringBuilder();
        selectionBuilder.append("type").append(" = ? ");
        // The caller's selection is appended as raw SQL after the type condition. Only type is
        // bound, so that selection must not contain its own ? placeholders.
        if (!TextUtils.isEmpty(selection)) {
            selectionBuilder.append(" AND ").append(selection);
        }
        String RES;
        // A non-empty order replaces the per-type default, and a LIMIT is added only when count is
        // positive. An empty order falls back to getLimitValueSQL, which ignores count.
        if (!TextUtils.isEmpty(order)) {
            RES = " _id" + " ORDER BY _id " + order;
            if (count > 0) {
                RES += " LIMIT " + count + " OFFSET 0 ";
            }
        } else {
            RES = getLimitValueSQL(type);
        }
        String[] selectionArgs = new String[]{type};
        return query(type, selectionBuilder.toString(), selectionArgs, RES);
    }

    public static List<LJQDBBean> query(@LJQInfoType String type, String selection, String[] selectionArgs, String order) {
        // An empty selection is refused rather than run as an unfiltered query.
        if (TextUtils.isEmpty(type) || TextUtils.isEmpty(selection)) {
            return Collections.emptyList();
        }
        Cursor cursor = null;
        try {
            ContentResolver cr = LJQUploadUtils.getAppContext().getContentResolver();
            if (cr == null) {
                return Collections.emptyList();
            }
            // The projection follows the type: the two netstats tables have their own column sets,
            // and all other types share COLUMNS. The readers look columns up by name, so a column
            // missing from a projection comes back as null or -1.
            if ("netstats".equals(type)) {
                cursor = com.qihoo360.replugin.loader.c.a_2.a(a_2.na(), LJQContentProvider.getUriByType(type), LJQTableColumns.NETSTATS_COLUMNS, selection,
                        selectionArgs, order);
            } else if ("netstats_detail".equals(type)) {
                cursor = com.qihoo360.replugin.loader.c.a_2.a(a_2.na(), LJQContentProvider.getUriByType(type), LJQTableColumns.NETSTATS_DETAIL_COLUMNS, selection,
                        selectionArgs, order);
            } else {
                cursor = com.qihoo360.replugin.loader.c.a_2.a(a_2.na(), LJQContentProvider.getUriByType(type), LJQTableColumns.COLUMNS, selection,
                        selectionArgs, order);
            }
            if (cursor == null) {
                return Collections.emptyList();
            }
            // readFromCursor copies every row into new beans before the finally block closes the
            // cursor, so the returned list does not depend on the cursor.
            return readFromCursor(cursor);
        } catch (Throwable throwable) {
            LJQTools.i("query type:" + type + "; e:" + throwable.toString());
            return Collections.emptyList();
        } finally {
            if (cursor != null) {
                cursor.close();
            }
        }
    }

    private static synchronized int delete(@LJQInfoType String type, String selection, String[] selectionArgs) {
        // Refuses an empty selection, so this helper can never clear a whole table. Each public
        // delete passes a condition.
        if (TextUtils.isEmpty(selection)) {
            return -1;
        }
        LJQUploadUtils.getAppContext().getContentResolver();
        try {
            return com.qihoo360.replugin.loader.c.a_2.c(a_2.na(), LJQContentProvider.getUriByType(type), selection,
                    selectionArgs);
        } catch (Throwable throwable) {
            LJQTools.w("LJQDbUtils delete exception:" + throwable.toString());
        }
        return -1;
    }

    public static int deleteLJQInfoOlderThan(@LJQInfoType String type, long timestamp) {
        if (TextUtils.isEmpty(type)) {
            return -1;
        }
        String selection = "timestamp < ? AND type = ?";
        String[] selectionArgs = new String[]{String.valueOf(timestamp), type};
        return delete(type, selection, selectionArgs);
    }

    /**
     * Clears rows older than timestamp in six type tables, one call each, and returns only the
     * result for "crash". Counts and failures from the other five are dropped.
     */
    public static int deleteLJQInfoOlderThan(long timestamp) {
        String[] selectionArgs = new String[]{String.valueOf(timestamp)};
        delete("netstats", "timestamp < ?", selectionArgs);
        delete("system_log", "timestamp < ?", selectionArgs);
        delete("custom_reporter", "timestamp < ?", selectionArgs);
        delete("netstats_detail", "timestamp < ?", selectionArgs);
        delete("custom_event", "timestamp < ?", selectionArgs);
        return delete("crash", "timestamp < ?", selectionArgs);
    }

    public static int deleteLJQInfo(@LJQInfoType String type, long id) {
        String selection = "_id = ?";
        return delete(type, selection, new String[]{String.valueOf(id)});
    }

    public static int deleteLJQInfos(@LJQInfoType String type, long[] ids) {
        if (ids == null) {
            return -1;
        }
        // A single id goes through the bound "_id = ?" form.
        if (ids.length == 1) {
            return deleteLJQInfo(type, ids[0]);
        }
        // Several ids are written into the SQL text as a list, e.g. {3, 7, 9} gives "_id in(3, 7,
        // 9)". No arguments are bound, which is why selectionArgs is an empty array.
        StringBuilder idSets = new StringBuilder("(");
        for (int i = 0; i < ids.length - 1; i++) {
            idSets.append(ids[i]).append(", ");
        }
        idSets.append(ids[ids.length - 1]).append(")");
        String selection = "_id in" + idSets.toString();
        String[] selectionArgs = new String[0];
        int result = delete(type, selection, selectionArgs);
        if (LJQTools.isOpenLog()) {
            LJQTools.i("LJQDbUtils >> deleteLJQInfos() delete id = %s, result = %d, type = %s ", idSets.toString(), result, type);
        }
        return result;
    }

    public synchronized static int updateLJQInfo(Uri uri, String selection, String[] selectionArgs, ContentValues values) {
        if (uri == null || TextUtils.isEmpty(selection) || values == null) {
            return -1;
        }
        // An empty ContentValues is refused with -1 instead of being sent as an update.
        if (values.size() == 0) {
            return -1;
        }
        return update(uri, values, selection, selectionArgs);
    }

    private static int update(Uri uri, ContentValues values, String selection, String[] selectionArgs) {
        if (uri == null || values == null || TextUtils.isEmpty(selection)) {
            return -1;
        }
        LJQUploadUtils.getAppContext().getContentResolver();
        return com.qihoo360.replugin.loader.c.a_2.a(a_2.na(), uri, values, selection,
                selectionArgs);
    }

    /**
     * Converts a record bean into column values. record_tag is written only when non-empty, sid is
     * written only for the two netstats types, and s3filepath only for "netstats_detail", so other
     * types never set those columns.
     */
    @NonNull
    static ContentValues toContentValues(@NonNull LJQDBBean ljqInfo) {
        ContentValues result = new ContentValues();
        result.put("timestamp", ljqInfo.timestamp);
        result.put("type", ljqInfo.type);
        result.put("list", ljqInfo.listJson);
        result.put("url", ljqInfo.url);
        result.put("is_upload", ljqInfo.isUpload);
        if (!TextUtils.isEmpty(ljqInfo.recordTag)) {
            result.put("record_tag", ljqInfo.recordTag);
        }
        if ("netstats".equals(ljqInfo.type)) {
            result.put("sid", ljqInfo.sid);
        } else if ("netstats_detail".equals(ljqInfo.type)) {
            result.put("sid", ljqInfo.sid);
            result.put("s3filepath", ljqInfo.s3filepath);
        }
        return result;
    }

    /**
     * Always targets the single common row with _id 1 and returns -1 when values is null or empty.
     */
    static synchronized int updateCommonData(Context context, ContentValues values) {
        int count = -1;
        if (values != null && values.size() != 0) {
            String selection = "_id = ?";
            String[] selectionArg = new String[]{"1"};
            context.getContentResolver();
            count = com.qihoo360.replugin.loader.c.a_2.a(a_2.na(), LJQContentProvider.getUriCommon(), values, selection,
                    selectionArg);
        }
        return count;
    }

    /**
     * Returns null for a null context or bean; otherwise the Uri from the insert is returned as it
     * is.
     */
    public static synchronized Uri insertCommonData(Context context, LJQBaseDBBean info) {
        if (context == null || info == null) {
            return null;
        }
        ContentValues values = toCommonContentValues(info);
        context.getContentResolver();
        return com.qihoo360.replugin.loader.c.a_2.a(a_2.na(), LJQContentProvider.getUriCommon(), values);
    }

    /**
     * The query itself is wrapped in try, but a thrown call only leaves cursor null, so the method
     * returns null. An empty cursor also gives null.
     */
    public static LJQBaseDBBean queryCommonData(Context context) {
        if (context == null) {
            return null;
        }
        String selection = "_id = ?";// 通用信息，只存储一条数据，id为1
        String[] selectionArgs = new String[]{"1"};
        Cursor cursor = null;
        context.getContentResolver();
        try {
            cursor = com.qihoo360.replugin.loader.c.a_2.a(a_2.na(), LJQContentProvider.getUriCommon(), LJQTableColumns.COMMON_COLUMNS, selection,
                    selectionArgs, null);
        } catch (Throwable throwable) {
            LJQTools.w("queryCommonData exception:" + throwable.toString());
        }
        if (cursor == null) {
            return null;
        }
        try {
            if (cursor.getCount() == 0) {
                return null;
            }
            return readCommonDataFromCursor(cursor);
        } finally {
            cursor.close();
        }
    }

    /**
     * Gives the same -1, 0 or 1 result as Long.compare, which keeps sorting stable for large
     * timestamps where subtracting could overflow an int.
     */
    private static int compareLong(long first, long second) {
        if (first == second) {
            return 0;
        } else if (first > second) {
            return 1;
        } else {
            return -1;
        }
    }

    /**
     * Forces _id to "1" on every write, which keeps the common data in the one row that
     * queryCommonData and updateCommonData address.
     */
    static ContentValues toCommonContentValues(LJQBaseDBBean info) {
        if (info == null) {
            return null;
        }
        ContentValues result = new ContentValues();
        result.put("udid", info.udid);
        result.put("idfp", info.idfp);
        result.put("idfi", info.idfi);
        result.put("sid", info.sid);
        result.put("channel", info.channel);
        result.put("_id", "1");
        return result;
    }

    /**
     * A missing column and an empty string both come back as null, so readers cannot tell the two
     * apart.
     */
    private static String getValuesStringByKeyFromCursor(Cursor cursor, String key) {
        String values = null;
        if (cursor != null) {
            int columnIndex = cursor.getColumnIndex(key);
            values = columnIndex >= 0 && !TextUtils.isEmpty(cursor.getString(columnIndex)) ?
                    cursor.getString(columnIndex) : null;
        }
        return values;
    }

    /**
     * -1 means the column was not in the projection, e.g. is_upload read from a cursor that lacks
     * it.
     */
    private static int getValuesIntByKeyFromCursor(Cursor cursor, String key) {
        int values = -1;
        if (cursor != null) {
            int columnIndex = cursor.getColumnIndex(key);
            values = columnIndex >= 0 ? cursor.getInt(columnIndex) : -1;
        }
        return values;
    }

    private static long getValuesLongByKeyFromCursor(Cursor cursor, String key) {
        long values = -1;
        if (cursor != null) {
            int columnIndex = cursor.getColumnIndex(key);
            values = columnIndex >= 0 ? cursor.getLong(columnIndex) : -1;
        }
        return values;
    }

    /**
     * The reader does not close the cursor; query and queryCommonData close it in their finally
     * blocks.
     */
    static List<LJQDBBean> readFromCursor(Cursor cursor) {
        LJQCursorReader cursorReader = new LJQCursorReader(cursor);
        return cursorReader.getDataList();
    }

    static LJQBaseDBBean readCommonDataFromCursor(Cursor cursor) {
        LJQCommonCursorReader cursorReader = new LJQCommonCursorReader(cursor);
        return cursorReader.getData();
    }

    /**
     * 获取需要主动上传的数据，按时间戳排序
     */
    public static List<LJQDBBean> getUploadDataByType(@LJQInfoType String type) {
        // The query returns the newest rows by _id up to the type's cap. Those rows are then
        // sorted in a copy by ascending timestamp, so uploads go oldest first.
        List<LJQDBBean> dbBeanList = LJQDbUtils.queryNotUploadedDataByType(type);
        if (dbBeanList == null || dbBeanList.isEmpty()) {
            // No pending data returns null rather than an empty list, so callers must check for
            // null.
            return null;
        } else {
            List<LJQDBBean> data = new ArrayList<>(dbBeanList);
            Collections.sort(data, sDbBeanComparator);
            return data;
        }
    }

    /**
     * 异步清理超过最大阈值的数据
     */
    public static void asyncClearOverMaxThresholdData() {
        // Context and resolver are checked on the calling thread so that no task is posted when
        // they are not ready.
        if (LJQUploadUtils.getAppContext() == null || LJQUploadUtils.getAppContext().getContentResolver() == null) {
            return;
        }
        ThreadPoolUtils.post(new Runnable() {
            @Override
            public void run() {
                try {
                    String methodName = "clearOverMaxThresholdData";
                    String arg = null;
                    Bundle extras = null;
                    // The provider method is addressed through the "crash" URI, and its result
                    // Bundle reports the row count under "affectRowsKey". Bundle.getInt gives 0
                    // when that key is absent.
                    Uri contentUri = LJQContentProvider.getUriByType("crash");
                    Bundle bundle = LJQUploadUtils.getAppContext().getContentResolver().call(contentUri, methodName, arg, extras);
                    if (bundle != null) {
                        LJQTools.i(methodName + " affect rows: " + bundle.getInt("affectRowsKey"));
                    } else {
                        LJQTools.i(methodName + " affect 0 rows");
                    }
                } catch (Throwable e) {
                    LJQTools.w("clearOverMaxThresholdData e:" + e.toString());
                }
            }
        });
    }

    /**
     * Copies every cursor row into an LJQDBBean, reading each field by column name so that it
     * works with any of the projections query uses.
     */
    private static class LJQCursorReader {
        private Cursor mCursor;

        LJQCursorReader(@NonNull Cursor cursor) {
            mCursor = cursor;
        }

        List<LJQDBBean> getDataList() {
            if (mCursor == null) {
                return Collections.emptyList();
            }
            int count = mCursor.getCount();
            // A cursor with no rows, or one that cannot move to its first row, gives an empty
            // list.
            if (count <= 0 || !mCursor.moveToFirst()) {
                return Collections.emptyList();
            }
            List<LJQDBBean> result = new ArrayList<>(count);
            try {
                do {
                    LJQDBBean item = new LJQDBBean();
                    item.id = getValuesIntByKeyFromCursor(mCursor, "_id");
                    item.type = getValuesStringByKeyFromCursor(mCursor, "type");
                    item.timestamp = getValuesLongByKeyFromCursor(mCursor, "timestamp");
                    item.listJson = getValuesStringByKeyFromCursor(mCursor, "list");
                    item.url = getValuesStringByKeyFromCursor(mCursor, "url");
                    item.isUpload = getValuesIntByKeyFromCursor(mCursor, "is_upload");
                    item.recordTag = getValuesStringByKeyFromCursor(mCursor, "record_tag");
                    item.sid = getValuesStringByKeyFromCursor(mCursor, "sid");
                    item.s3filepath = getValuesStringByKeyFromCursor(mCursor, "s3filepath");
                    result.add(item);
                } while (mCursor.moveToNext());
            } catch (Throwable e) {
                LJQTools.w("db cursor e:" + e.toString());
            }
            return result;
        }
    }

    /**
     * Reads only the first row of the common table into an LJQBaseDBBean.
     */
    private static class LJQCommonCursorReader {
        private Cursor mCursor;

        LJQCommonCursorReader(@NonNull Cursor cursor) {
            mCursor = cursor;
        }

        LJQBaseDBBean getData() {
            if (mCursor == null) {
                return null;
            }
            boolean isEmpty = mCursor.getCount() <= 0 || !mCursor.moveToFirst();
            LJQBaseDBBean item = null;
            if (isEmpty) {
                return null;
            } else {
                try {
                    item = new LJQBaseDBBean();
                    item.id = getValuesIntByKeyFromCursor(mCursor, "_id");
                    item.udid = getValuesStringByKeyFromCursor(mCursor, "udid");
                    item.idfp = getValuesStringByKeyFromCursor(mCursor, "idfp");
                    item.idfi = getValuesStringByKeyFromCursor(mCursor, "idfi");
                    item.sid = getValuesStringByKeyFromCursor(mCursor, "sid");
                    item.channel = getValuesStringByKeyFromCursor(mCursor, "channel");
                } catch (IllegalArgumentException e) {
                    e.printStackTrace();
                }
            }
            return item;
        }
    }
}
