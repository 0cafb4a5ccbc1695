/*
 * Buffers tracking items in memory, stores them in SQLite and reads them back grouped for upload.
 * init must run first: it opens a database, loads every samedata row into sameDataList and starts
 * the input and save threads. enqueueData posts a report to the input thread, where
 * DataInputHandler finds or inserts the matching samedata row and passes each item, tagged with
 * that row's id, to addDiffData. addDiffData appends to the shared buffer on dbExecutor and writes
 * the whole buffer in one transaction when the size limit or the save timer is reached.
 * queryUploadBatches reads rows for one policy and splits them into batches that share both params
 * and ssid, and deleteDiffDataIds removes rows by rowid.
 */
package com.cydetec.common.dig;

import android.app.Application;
import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.SQLException;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteFullException;
import android.database.sqlite.SQLiteOpenHelper;
import android.os.Handler;
import android.os.HandlerThread;
import android.os.Looper;
import android.os.Message;
import android.support.annotation.NonNull;
import android.text.TextUtils;
import android.util.Log;

import com.google.gson.Gson;
import com.cydetec.common.utils.device.AppUtils;
import com.cydetec.common.utils.image.Logger;

import java.util.ArrayList;
import java.util.Comparator;
import java.util.HashMap;
import java.util.LinkedList;
import java.util.List;
import java.util.Map;
import java.util.concurrent.Executor;
import java.util.concurrent.Executors;

import rx.Observable;
import rx.SingleSubscriber;
import rx.Subscriber;
import rx.functions.Func1;
import rx.schedulers.Schedulers;

/**
 * Two-table cache. samedata holds one row per distinct set of common params; diffdata holds items
 * that point to it by rowid (the paramsId). Items are buffered in memory and written after 4000 ms
 * or once 20 are queued.
 */
public class DigDbCache {
    private static final String TAG = "b";

    /**
     * 保存到db要处理的消息
     */
    private static final int MSG_SAVE = 1;

    /**
     * 请求回调main handler
     */
    private static Handler mainHandler = new Handler(Looper.getMainLooper(), new CallbackHandler());

    /**
     * 单例
     */
    private static volatile DigDbCache instance;

    /**
     * In-memory copy of the samedata table, each wrapper holding its rowid as id, so a report
     * needs no query to find its params row; filled in init and appended only by getSameDataId,
     * which runs on the input thread.
     */
    private final List<DigParamsWrapper> sameDataList = new ArrayList<>();

    /**
     * 设置异步线程
     */
    private HandlerThread mHandlerThread;

    /**
     * 异步线程的handler,用于处理数据库相关操作
     */
    private Handler saveHandler;

    /**
     * 数据输入消息
     */
    private static final int MSG_DATA_INPUT = 1;
    /**
     * 缓冲最大数
     */
    private static final int BUFFER_LIMIT = 20;

    /**
     * CallbackHandler reads these two tags to choose error() or onSuccess(), so they must differ;
     * any other status is consumed without a call.
     */
    private static final int STATUS_ERROR = 0xc;
    private static final int STATUS_DONE = 0xb;
    /**
     * 保存回调
     */
    interface SaveListener {
        /**
         * Runs on the dbExecutor thread after flushWithListener writes the buffer; onSaveError
         * comes only from a failed Single, because saveDiffDataList catches its own database
         * exceptions.
         */
        void onSaveSuccess();

        void onSaveError();
    }

    /**
     * 缓冲写入数据库的延迟时间
     */
    private static final int SAVE_DELAY_MS = 4000;
    /**
     * 写缓存 buffer
     */
    private List<DigPostItemExtended> buffer;
    /**
     * 维护数据适配器
     */
    private SQLiteOpenHelper dbHelper;
    /**
     * 数据等价比较器
     */
    private static Comparator<DigParams> sSameDataComparator;

    /**
     * gson 用于处理json序列化
     */
    private static Gson sGson;
    /**
     * 写入线程
     */
    private Executor dbExecutor;
    /**
     * 查询线程
     */
    private Executor queryExecutor;

    /**
     * 数据存储 handler thread
     */
    private HandlerThread dataInputThread;
    /**
     * 数据存储 handler
     */
    private Handler dataInputHandler;

    /**
     * 发送错误回调
     * @param throwable
     * @param callback
     */
    private static void sendError(Throwable throwable, DigCallback callback) {
        // Routes the error through mainHandler so the callback runs on the main looper; msg.what
        // must equal CallbackHandler.MSG_CALLBACK (1) or the handler ignores it.
        CallbackMessage message = new CallbackMessage();
        message.status = STATUS_ERROR;
        message.error = throwable;
        message.callback = callback;

        Message msg = Message.obtain();
        msg.what = 1;
        msg.obj = message;
        mainHandler.sendMessage(msg);
    }

    /**
     * 发送完成回调
     * @param callback 自定义结果回调
     */
    private static void sendDone(DigCallback callback) {
        // Same path as sendError, with STATUS_DONE so that CallbackHandler calls onSuccess().
        CallbackMessage message = new CallbackMessage();
        message.status = STATUS_DONE;
        message.callback = callback;

        Message msg = Message.obtain();
        msg.what = 1;
        msg.obj = message;
        mainHandler.sendMessage(msg);
    }

    /**
     * Double-checked locking: the volatile field lets the unlocked first check see a fully built
     * instance, and the lock keeps two threads from each creating one.
     */
    static DigDbCache getInstance() {
        if (instance == null) {
            synchronized (DigDbCache.class) {
                if (instance == null) {
                    instance = new DigDbCache();
                }
            }
        }

        return instance;
    }

    /**
     * Must run before enqueueData, addDiffData, the flush methods and insertSameData, which throw
     * IllegalStateException while dbHelper is null; synchronized so that concurrent calls cannot
     * both pass the buffer check.
     */
    synchronized void init(Context context) {
        if (context == null) {
            throw new NullPointerException("context can not be null!");
        }

        if (buffer != null) {
            // 避免重复初始化
            Log.d(TAG, "has init DbCache");
            return;
        }

        Log.d(TAG, "init success DbCache");

        // The name is suffixed with the AppUtils.getCurrentProcessName result, so a different
        // result opens a separate database file.
        String dbName = "dig_db_" + AppUtils.getCurrentProcessName(context);
        // use application context instead of activity context.
        Context applicationContext = context instanceof Application ? context : context.getApplicationContext();
        dbHelper = new DbHelper(applicationContext, dbName);
        // A non-null buffer is the marker the repeat-init check above looks for.
        buffer = new LinkedList<>();

        sGson = new Gson();
        // Single-thread executors keep every buffer change and diffdata write in submission order
        // on dbExecutor, while the reads for upload use the separate queryExecutor.
        dbExecutor = Executors.newSingleThreadExecutor();
        queryExecutor = Executors.newSingleThreadExecutor();

        /**
         * init data input handler
         */
        dataInputThread = new HandlerThread("data_input_thread");
        dataInputThread.start();
        dataInputHandler = new Handler(dataInputThread.getLooper(), new DataInputHandler());

        /**
         * init save db handler
         */
        mHandlerThread = new HandlerThread("save_dig_data_thread");
        mHandlerThread.start();

        // Runs before saveHandler exists; a failed load returns null and leaves sameDataList
        // empty, so each params set is then inserted as a new samedata row on first use.
        List<DigParamsWrapper> sames = loadSameData();

        if (sames != null && sames.size() != 0) {
            sameDataList.addAll(sames);
        }

        saveHandler = new Handler(mHandlerThread.getLooper()) {
            @Override
            public void handleMessage(Message msg) {
                // Any other pending save message is dropped first, so one flush covers them all;
                // the write itself is handed to dbExecutor by flushBuffer.
                saveHandler.removeMessages(MSG_SAVE);
                flushBuffer();
            }
        };
    }

    /**
     * 等价数据比较器
     */
    static {
        // Used only as an equality test: it returns 0 when all eleven fields match under
        // TextUtils.equals, where two nulls count as equal, and 1 otherwise, so it gives no
        // ordering. Example: two params that differ only in token compare as 1, so the second gets
        // its own samedata row.
        sSameDataComparator = new Comparator<DigParams>() {
            @Override
            public int compare(DigParams p1, DigParams p2) {
                if (!TextUtils.equals(p1.getChannel(), p2.getChannel())) {
                    return 1;
                }
                if (!TextUtils.equals(p1.getPackageName(), p2.getPackageName())) {
                    return 1;
                }
                if (!TextUtils.equals(p1.ljImei, p2.ljImei)) {
                    return 1;
                }
                if (!TextUtils.equals(p1.ljAndroidId, p2.ljAndroidId)) {
                    return 1;
                }
                if (!TextUtils.equals(p1.mac_id, p2.mac_id)) {
                    return 1;
                }
                if (!TextUtils.equals(p1.duid, p2.duid)) {
                    return 1;
                }
                if (!TextUtils.equals(p1.getToken(), p2.getToken())) {
                    return 1;
                }
                if (!TextUtils.equals(p1.getUdid(), p2.getUdid())) {
                    return 1;
                }
                if (!TextUtils.equals(p1.getUserAgent(), p2.getUserAgent())) {
                    return 1;
                }
                if (!TextUtils.equals(p1.getUuid(), p2.getUuid())) {
                    return 1;
                }
                if (!TextUtils.equals(p1.oaid, p2.oaid)) {
                    return 1;
                }
                return 0;
            }
        };
    }

    /**
     * 保存bean异步任务
     */
    private static class DataInputHandler implements Handler.Callback {

        /**
         * Must equal MSG_DATA_INPUT, the what set by enqueueData; other values return false and
         * are left to the Handler itself.
         */
        static final int MSG_INPUT = 1;
        @Override
        public boolean handleMessage(Message msg) {
            if (msg.what == MSG_INPUT) {
                DataWrapper dataWrapper = (DataWrapper) msg.obj;

                if (dataWrapper == null) {
                    return true;
                }

                Throwable throwable = null;
                try {
                    // 通过digParams与同样的数据 比较，获取到对应的cacheKey ，如果不存在就插入一条新的，并返回对应的 key
                    String paramsId = getInstance().getSameDataId(dataWrapper.publicData);

                    if ("-1".equals(paramsId)) {
                        // 插入到samedata 数据库里失败了
                        throwable = new SQLException("insert digParams failed !");
                    } else {
                        // 将 key 写入 digPostItemExtended,保存到diff里
                        for (DigPostItemData dataItem : dataWrapper.privateData) {
                            // Every item of the report gets the same paramsId and the wrapper's
                            // uploadPolicy.
                            DigPostItemExtended extended = DigPostItemExtended.fromItem(dataItem);
                            extended.setParamsId(paramsId);
                            extended.setUploadPolicy(dataWrapper.uploadPolicy);
                            // 判断一下是否需要添加 ssid
                            if (TextUtils.isEmpty(extended.getSsid())) {
                                extended.setSsid(dataWrapper.publicData.getSsid());
                            }
                            getInstance().addDiffData(extended);
                        }
                    }
                    // 回调入库结果
                    if (dataWrapper.callback != null) {
                        // These callbacks run here on data_input_thread, not through mainHandler,
                        // and addDiffData has only queued its work on dbExecutor, so onSuccess
                        // means the items were buffered, not written.
                        if (throwable == null) {
                            dataWrapper.callback.onSuccess();
                        } else {
                            dataWrapper.callback.error(throwable);
                        }
                    }
                } catch (Throwable t) {
                    if (dataWrapper.callback != null) {
                        dataWrapper.callback.error(t);
                    }
                    Logger.i(TAG, "DataInputDealCenter handleMessage e:" + t);
                }
                return true;
            }
            return false;
        }
    }


    /**
     * Payload posted to mainHandler: status picks the callback method, and error is read only with
     * STATUS_ERROR.
     */
    private static class CallbackMessage {
        private DigCallback callback;
        private Throwable error;
        private int status;

    }
    /**
     * 处理保存结果回调
     */
    private static class CallbackHandler implements Handler.Callback {

        static final int MSG_CALLBACK = 1;
        @Override
        public boolean handleMessage(Message msg) {
            if (msg.what == MSG_CALLBACK) {
                CallbackMessage callbackMessage = (CallbackMessage) msg.obj;

                // A message without a callback is consumed with no effect.
                if (callbackMessage.callback == null) {
                    return true;
                }

                if (callbackMessage.status == STATUS_ERROR) {
                    callbackMessage.callback.error(callbackMessage.error);
                } else if (callbackMessage.status == STATUS_DONE) {
                    callbackMessage.callback.onSuccess();
                }
                return true;
            }
            return false;
        }
    }

    /**
     * Rejects a wrapper that is null or has null params or a null item list, logging tips as a
     * prefix; an empty item list passes, still looks up or inserts its params row and reports
     * success.
     */
    private static boolean checkWrapper(String tips, DataWrapper dataWrapper) {
        if (TextUtils.isEmpty(tips)) {
            tips = "";
        }

        if (dataWrapper == null) {
            Logger.warn(TAG, tips + "dataWrapper is null");
            return false;
        }

        if (dataWrapper.publicData == null) {
            Logger.warn(TAG, tips + "digParams in dataWrapper is null");
            return false;
        }

        if (dataWrapper.privateData == null) {
            Logger.warn(TAG, tips + "List<DigPostItemData> in dataWrapper is null");
            return false;
        }
        return true;
    }

    /**
     * 检查是否进行了初始化
     *
     * @return 初始化就返回true
     */
    private boolean checkInit() {
        if (dbHelper == null) {
            throw new IllegalStateException("please DbCache init() first!");
        }
        return true;
    }

    /**
     * 入口函数
     * @param wrapper DataWrapper
     */
    void enqueueData(DataWrapper wrapper) {
        if (!checkInit()) {
            return;
        }
        if (!checkWrapper("external interface to get data", wrapper)) {
            return;
        }
        Message msg = Message.obtain();
        msg.what = MSG_DATA_INPUT;
        msg.obj = wrapper;
        // data_input_thread handles one message at a time, so reports are processed in the order
        // they were enqueued.
        dataInputHandler.sendMessage(msg);
    }

    /**
     * 找到同样的数据，并返回相应key
     *
     * @param params
     * @return paramsId，没有相同数据时写入后返回新的 key
     */
    private String getSameDataId(DigParams params) {
        // Linear scan in which the first equal entry wins; returns the rowid as a string, or "-1"
        // when the insert fails, which DataInputHandler turns into an SQLException.
        String paramsId = null;
        for (DigParamsWrapper wrapper : sameDataList) {
            // 如果本地列表里边有相同的，则获取到key,直接返回
            if (sSameDataComparator.compare(wrapper, params) == 0) {
                paramsId = wrapper.getId();
                break;
            }
        }

        if (paramsId == null) {
            // 如果 key 为null，则直接写入 db 并且写入 samedatalist
            long id = DigDbCache.getInstance().insertSameData(DigParamsWrapper.fromParams(params));
            paramsId = String.valueOf(id);
            DigParamsWrapper wrapper = DigParamsWrapper.fromParams(params);
            wrapper.setId(paramsId);
            // A failed insert is not remembered, so the next report with these params tries again.
            if (id != -1) {
                sameDataList.add(wrapper);
            }
        }

        return paramsId;
    }

    /**
     * 写入 DigPostItemExtended 类型的 data 到 cache 中。缓存中的数据最终会被上传。
     *
     * @param item 待写入的 DigPostItemExtended 类型 data
     */
    public void addDiffData(DigPostItemExtended item) {
        if (!checkInit()) {
            return;
        }

        Observable.just(item)
                .map(new Func1<DigPostItemExtended, String>() {
                    @Override
                    public String call(DigPostItemExtended item) {
                        // Because of subscribeOn below, this map runs on dbExecutor, so the buffer
                        // is changed there and not on the caller's thread.
                        buffer.add(item);
                        // Only the first item into an empty buffer arms the delayed save, so the
                        // timer counts from the oldest unsaved item and later items do not push it
                        // back.
                        if (buffer.size() == 1) {
                            saveHandler.sendEmptyMessageDelayed(MSG_SAVE, SAVE_DELAY_MS);
                        }
                        return "";
                    }
                })
                .filter(new Func1<String, Boolean>() {
                    @Override
                    public Boolean call(String flag) {
                        // Items below the limit stop here and wait for the timer. Example: with 19
                        // buffered, one more makes 20, which passes to onNext and writes all 20.
                        return buffer.size() >= BUFFER_LIMIT;
                    }
                })
                .subscribeOn(Schedulers.from(dbExecutor))
                .subscribe(new Subscriber<String>() {
                    @Override
                    public void onCompleted() {

                    }

                    @Override
                    public void onError(Throwable e) {
                        Logger.error(TAG, "saveDiffDataWithBuffer cache e:" + e.toString());
                    }

                    @Override
                    public void onNext(String s) {
                        // Cancels the timer armed by the first item, since the buffer is about to
                        // be emptied; the next add arms a new one.
                        if (buffer.size() >= BUFFER_LIMIT) {
                            saveHandler.removeMessages(MSG_SAVE);
                        }
                        // The write and the clear both run on dbExecutor, so no add can land
                        // between them; if the write fails, the items are still cleared and not
                        // retried.
                        saveDiffDataList(buffer);
                        buffer.clear();
                    }
                });
    }

    /**
     * 通过策略查询上传队列
     *
     * @param policy 查询的字段
     * @return upload batch obs
     */
    public Observable<UploadBatch> queryUploadBatches(final int policy) {
        // 将同数据不同内容的数据拆分成多批上传
        return Observable.just(getInstance())
                .map(new Func1<DigDbCache, List<DigPostItemExtended>>() {
                    // getDiffDataByPolicy returns rows ordered by paramsid and then ssid, and both
                    // split steps below depend on that order.
                    @Override
                    public List<DigPostItemExtended> call(DigDbCache cache) {
                        // 通过 policy 从数据库中拿 DigPostItemExtendedBean
                        return cache.getDiffDataByPolicy(policy);
                    }
                }).filter(new Func1<List<DigPostItemExtended>, Boolean>() {
                    @Override
                    public Boolean call(List<DigPostItemExtended> digPostItemExtendeds) {
                        // With no rows the stream completes without emitting any batch.
                        return digPostItemExtendeds != null && digPostItemExtendeds.size() > 0;
                    }
                })
                .map(new Func1<List<DigPostItemExtended>, Map<String, List<DigPostItemExtended>>>() {
                    @Override
                    public Map<String, List<DigPostItemExtended>> call(List<DigPostItemExtended> items) {
                        // group by paramsId
                        Map<String, List<DigPostItemExtended>> map = new HashMap<>();
                        int start = 0;

                        // Splits runs of equal paramsId and relies on the query ordering rows by
                        // paramsid. Example: keys [1,1,2] give {1: rows 0–1, 2: row 2}. A second
                        // run with a repeated key would replace the first in the map.
                        for (int i = 0; i < items.size() - 1; i++) {
                            String preKey = items.get(i).getParamsId();
                            String postKey = items.get(i + 1).getParamsId();
                            if (!preKey.equals(postKey)) {
                                // Each map value is a subList view over the queried list, not a
                                // copy.
                                map.put(items.get(start).getParamsId(), items.subList(start, i + 1));
                                start = i + 1;
                            }
                        }
                        // With a single row the loop body never runs, and this put stores that row
                        // alone.
                        map.put(items.get(start).getParamsId(), items.subList(start, items.size()));
                        return map;
                    }
                })
                .flatMap(new Func1<Map<String, List<DigPostItemExtended>>, Observable<Map.Entry<String, List<DigPostItemExtended>>>>() {
                    @Override
                    public Observable<Map.Entry<String, List<DigPostItemExtended>>> call(Map<String, List<DigPostItemExtended>> map) {
                        // Entries come in HashMap iteration order, so groups are not emitted in
                        // paramsid order.
                        return Observable.from(map.entrySet());
                    }
                })
                .flatMap(new Func1<Map.Entry<String, List<DigPostItemExtended>>, Observable<UploadBatch>>() {
                    @Override
                    public Observable<UploadBatch> call(Map.Entry<String, List<DigPostItemExtended>> entry) {
                        // One samedata query per group, run on the queryExecutor thread that emits
                        // the entries.
                        DigParamsWrapper digParams = getInstance().getSameData(entry.getKey());
                        List<UploadBatch> batchs = new LinkedList<>();

                        int start = 0;
                        // Example: ssids [a, a, b] in the group for rowid 3 give two batches, rows
                        // 0–1 and row 2, both carrying the params of rowid 3; TextUtils.equals
                        // treats two null ssids as equal.
                        UploadBatch batch = new UploadBatch();
                        batch.paramsWrapper = digParams;

                        List<DigPostItemExtended> items = entry.getValue();
                        for (int i = 0; i < items.size() - 1; i++) {
                            String preSsid = items.get(i).getSsid();
                            String postSsid = items.get(i + 1).getSsid();
                            if (!TextUtils.equals(preSsid, postSsid)) {
                                batch.items = items.subList(start, i + 1);
                                batchs.add(batch);

                                // create next batch
                                batch = new UploadBatch();
                                batch.paramsWrapper = digParams;
                                start = i + 1;

                            }
                        }
                        batch.items = items.subList(start, items.size());
                        batchs.add(batch);
                        return Observable.from(batchs);
                    }
                })
                .subscribeOn(Schedulers.from(queryExecutor));
    }

    /**
     * Called by saveHandler when the timer fires; the work goes to dbExecutor, so it runs after
     * any adds already queued there, writes a copy of the buffer and then empties it.
     */
    private void flushBuffer() {
        if (!checkInit()) {
            return;
        }
        Observable.just("")
                .subscribeOn(Schedulers.from(dbExecutor))
                .toSingle()
                .subscribe(new SingleSubscriber<String>() {
                    @Override
                    public void onSuccess(String s) {
                        List<DigPostItemExtended> bufferCopy = new LinkedList<>();
                        bufferCopy.addAll(buffer);
                        saveDiffDataList(bufferCopy);
                        buffer.clear();
                    }

                    @Override
                    public void onError(Throwable error) {
                        Logger.error(TAG, "saveDiffDataInBuffer onError:" + error.toString());
                    }
                });
    }

    /**
     * Writes the buffer the same way as flushBuffer but leaves any pending save message in place;
     * when that message fires, it flushes whatever has been buffered since. The listener hears
     * success even if the insert fails inside saveDiffDataList.
     */
    public void flushWithListener(final SaveListener listener) {
        if (!checkInit()) {
            return;
        }
        Observable.just("")
                .subscribeOn(Schedulers.from(dbExecutor))
                .toSingle()
                .subscribe(new SingleSubscriber<String>() {
                    @Override
                    public void onSuccess(String s) {
                        List<DigPostItemExtended> bufferCopy = new LinkedList<>();
                        bufferCopy.addAll(buffer);
                        saveDiffDataList(bufferCopy);
                        buffer.clear();
                        if (listener != null) {
                            listener.onSaveSuccess();
                        }
                    }

                    @Override
                    public void onError(Throwable error) {
                        Logger.error(TAG, "saveDiffDataInBuffer with listener, error:" + error.toString());
                        if (listener != null) {
                            listener.onSaveError();
                        }
                    }
                });
    }

    /**
     * 保存 diffDataList 到数据库当中
     *
     * @param items diffDataList
     */
    private void saveDiffDataList(List<DigPostItemExtended> items) {
        // A null or empty list returns before the database is opened.
        if (items == null || items.size() == 0) {
            return;
        }
        try {
            SQLiteDatabase db = this.dbHelper.getWritableDatabase();
            // The whole list goes into one transaction, so its rows commit together, and a throw
            // before setTransactionSuccessful rolls all of them back.
            db.beginTransaction();
            try {
                for (DigPostItemExtended item : items) {
                    ContentValues values = DbHelper.diffDataToValues(item);
                    db.insert("diffdata", null, values);
                }

                db.setTransactionSuccessful();
            } finally {
                db.endTransaction();
            }
        } catch (SQLiteFullException e) {
            Logger.i(TAG, "saveDiffData to db failed for sqlite full,start to delete old data...");
            // On a full disk, every diffdata row is deleted and the items of this list are not
            // saved.
            deleteWhenDBFull("diffdata");
        } catch (Exception e) {
            Log.w(TAG, "saveDiffData exception:" + e);
        }
    }

    /**
     * 依据rowid 获取等效数据
     *
     * @param id rowId
     * @return DigParamsWrapper  保存的数据
     */
    private DigParamsWrapper getSameData(String id) {
        SQLiteDatabase db = dbHelper.getReadableDatabase();

        // rowid is requested explicitly because SQLite's * leaves it out unless a column aliases
        // it; the row is matched by that rowid and the first result is returned.
        return cursorToSameData(db.query(
                "samedata",
                new String[]{"rowid", "*"},
                "rowid=?",
                new String[]{id},
                null,
                null,
                null
        )).get(0);
    }

    /**
     * 得到所有等效数据，在db初始化时加载
     * @return List<DigParamsWrapper>
     */
    private List<DigParamsWrapper> loadSameData() {
        // Any failure, including opening the database, returns null, which init treats the same as
        // an empty table.
        SQLiteDatabase db;
        Cursor cursor;

        try {
            db = dbHelper.getReadableDatabase();
            cursor = db.query(
                    "samedata",
                    new String[]{"rowid", "*"},
                    null,
                    null,
                    null,
                    null,
                    null
            );
            return cursorToSameData(cursor);
        } catch (Throwable t) {
            return null;
        }
    }

    /**
     * 将数据存入到数据库中
     * @param params DigParams
     * @return 保存后的id
     */
    private long insertSameData(DigParamsWrapper params) {
        // Returns the new rowid, or -1 when SQLiteDatabase.insert fails; getSameDataId relies on
        // that -1.
        if (!checkInit()) {
            return -1;
        }

        ContentValues values = DbHelper.sameDataToValues(params);
        SQLiteDatabase db = dbHelper.getWritableDatabase();

        return db.insert("samedata", null, values);
    }

    /**
     * 将cursor中的数据转换成DigParamsWrapper
     * @param cursor cursor对象
     * @return List<DigParamsWrapper>
     */
    private static List<DigParamsWrapper> cursorToSameData(Cursor cursor) {
        // The cursor is closed after all its rows are read; a null cursor gives null rather than
        // an empty list.
        if (cursor == null) {
            return null;
        }
        List<DigParamsWrapper> params = new ArrayList<>();

        while (cursor.moveToNext()) {
            params.add(DbHelper.cursorToSameData(cursor));
        }
        cursor.close();

        return params;
    }

    /**
     * 得到需要上传的数据列表
     * @param policy 上传策略
     * @return List<DigPostItemExtendedBean>
     */
    public synchronized List<DigPostItemExtended> getDiffDataByPolicy(int policy) {
        // Synchronized on the instance. The paramsid, ssid order and the QUERY_LIMIT cap shape the
        // batches: with 250 matching rows, only the first 200 in that order come back.
        SQLiteDatabase db = dbHelper.getReadableDatabase();
        Cursor cursor = db.query("diffdata",
                new String[]{"rowid", "*"},
                "uploadpolicy=?",
                new String[]{String.valueOf(policy)},
                null,
                null,
                "paramsid,ssid",
                String.valueOf(DigConfig.QUERY_LIMIT));
        return cursorToDiffData(cursor);
    }

    /**
     * 查询不同的数据
     * @param cursor cursor对象
     * @return List<DigPostItemExtendedBean>
     */
    private static List<DigPostItemExtended> cursorToDiffData(Cursor cursor) {
        // Reads every row and closes the cursor; unlike cursorToSameData it expects a non-null
        // cursor.
        List<DigPostItemExtended> digUploadEventBeans = new ArrayList<>();

        while (cursor.moveToNext()) {
            digUploadEventBeans.add(DbHelper.cursorToDiffData(cursor));
        }
        cursor.close();

        return digUploadEventBeans;
    }

    /**
     * 删除 key 对应的 params
     * @param key rowid
     */
    public void deleteSameData(String key) {
        // Only the table row is removed; sameDataList is not changed here.
        SQLiteDatabase db = dbHelper.getWritableDatabase();
        db.delete("samedata", "rowid=?", new String[]{key});
    }

    /**
     * 通过key，删除数据库的数据
     * @param key key
     */
    public void deleteDiffData(String key) {
        SQLiteDatabase db = dbHelper.getWritableDatabase();
        db.delete("diffdata", "rowid=?", new String[]{key});
    }

    /**
     * 删除 id 内对应的 diffData
     * @param ids 所有待删除的id
     */
    public int deleteDiffDataIds(String[] ids) {
        // Returns the number of rows deleted, or -1 for null ids, a null database or a full-disk
        // error.
        if (ids == null) {
            return -1;
        }
        SQLiteDatabase db = dbHelper.getWritableDatabase();
        if (db == null) {
            return -1;
        }

        // 每个 id 对应一个占位符
        StringBuilder builder = new StringBuilder("(");
        // Example: three ids build "(?, ?, ?)", which is appended right after "rowid in"; the ids
        // are bound as arguments and never written into the SQL text.
        for (int i = 0; i < ids.length - 1; i++) {
            builder.append("?");
            builder.append(", ");
        }
        builder.append("?").append(")");

        try {
            return db.delete("diffdata", "rowid in" + builder.toString(), ids);
        } catch (SQLiteFullException e) {
            Logger.i(TAG, "delete db failed for sqlite full,start to delete old data...");
            // On a full disk all diffdata rows are dropped, and -1 is still returned.
            deleteWhenDBFull("diffdata");
        }

        return -1;
    }

    /**
     * 数据库满了之后，删除key表下的所有数据
     * @param key 表名
     * @return 删除的数据条数
     */
    private int deleteWhenDBFull(@NonNull String key) {
        // A null where clause deletes every row of the named table; result stays 0 if anything
        // throws.
        int result = 0;

        try {
            SQLiteDatabase db = dbHelper.getWritableDatabase();
            if (db != null) {
                result = db.delete(key, null, null);
            }
        } catch (Throwable e) {
            Logger.i(TAG, "delete when db full failed,e:" + e.toString());
        }

        return result;
    }

    /**
     * 上传包装类
     */
    class UploadBatch {
        /**
         * One upload unit: the params row shared by all of its items, and items that also share
         * one ssid, held as a subList view of the queried rows.
         */
        DigParamsWrapper paramsWrapper;
        List<DigPostItemExtended> items;
    }
}
