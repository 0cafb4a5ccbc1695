/*
 * Buffers custom events in memory and moves them to the database in batches, triggering an upload
 * once enough unsent rows exist. The single instance comes from a holder class. The pending list
 * is static, and a lock keeps each check, flush and add step atomic. Database writes run on a
 * thread pool.
 */
package com.ke.non_fatal_error.event;

import com.google.gson.Gson;
import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.ke.httpserver.bean.LJQDBBean;
import com.ke.httpserver.database.LJQDbUtils;
import com.ke.httpserver.upload.LJQUploadUtils;
import com.ke.non_fatal_error.model.NonFatalData;
import com.cydetec.common.utils.image.Logger;
import com.cydetec.common.utils.thread.ThreadPoolUtils;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

public class EventUploadManager {
    private static final String TAG = "EVENT_UPLOAD_MANAGER";

    /**
     * The check is size > 10. The list fills to 11 events, and the next call writes all 11 and
     * starts a new list holding only the new event.
     */
    private final static int MAX_PER_DB = 10;

    /**
     * Events in this list exist only in memory until a flush copies them into the database.
     */
    private static final List<NonFatalData> sUploadEvents = new CopyOnWriteArrayList<>();
    private final Object mDataLock = new Object();

    private EventUploadManager() {

    }

    public static final EventUploadManager getInstance() {
        return SingletonHolder.INSTANCE;
    }

    public void saveWaitingUpload(NonFatalData nonFatalData) {
            synchronized (mDataLock) {
                if (sUploadEvents.size() > MAX_PER_DB) {
                    // The list is copied first because saveDB works asynchronously; passing the
                    // live list would let the clear() below empty it before the insert runs.
                    saveDB(new ArrayList<>(sUploadEvents));
                    sUploadEvents.clear();
                    sUploadEvents.add(nonFatalData);
                    // saveDB only posts the insert, so this count may not yet include the batch
                    // just handed over.
                    long count = LJQDbUtils.queryNotUploadedCount("custom_event");
                    Logger.log(TAG, "uploadData >> Upload custom events count:" + count);

                    //触发上传
                    if (count >= 50L) {
                        LJQUploadUtils.getInstance().uploadLJQDataByType("custom_event");
                    }
                } else {
                    sUploadEvents.add(nonFatalData);
                }
            }
    }
    /**
     * 入数据库
     */
    private void saveDB(final List<NonFatalData> events) {

        // Each event becomes its own row holding a one-element JSON array "[{...}]". All rows are
        // then saved in one bulk call.
        ThreadPoolUtils.post(new Runnable() {
            @Override
            public void run() {

                if (events == null || events.isEmpty()) {
                    return;
                }
                Logger.log(TAG, "syncSaveData >> Insert custom events:" + events.size());
                List<LJQDBBean> dbBeanList = new ArrayList<>();
                Gson gson = new Gson();
                for (NonFatalData nonFatalData : events) {
                    String s = gson.toJson(nonFatalData);
                    JsonParser jsonParser = new JsonParser();
                    JsonElement jsonElement = jsonParser.parse(s);
                    JsonObject report = jsonElement.getAsJsonObject();
                    JsonArray jsonArray = new JsonArray();
                    jsonArray.add(report);
                    dbBeanList.add(LJQDBBean.newInstance("custom_event",jsonArray.toString()));
                }
                LJQUploadUtils.getInstance().syncBulkSaveDBBean("custom_event",dbBeanList);
            }
        });
    }

    /**
     * The instance is created on the first getInstance call; JVM class initialization makes that
     * creation happen once.
     */
    private static class SingletonHolder {
        private static final EventUploadManager INSTANCE = new EventUploadManager();
    }
}
