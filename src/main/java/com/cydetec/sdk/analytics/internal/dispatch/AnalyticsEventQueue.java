/*
 * Buffers analytics events in memory, moves them to the database in batches, and then triggers an
 * upload. dispatch adds DigUtils extras to eventData, buffers the event through cacheEvent, and
 * passes its JSON to each registered PageSourceListener. Buffering runs on a single-thread
 * executor: the first event arms a delayed flush, and a buffer of ten or more asks for an
 * immediate one. Flushes run on a dedicated HandlerThread, so the CopyOnWriteArrayList is written
 * from the executor and drained from the handler thread.
 */
package com.cydetec.sdk.analytics.internal.dispatch;

import android.os.Handler;
import android.os.HandlerThread;
import android.os.Message;
import android.support.annotation.NonNull;
import android.support.annotation.UiThread;

import com.cydetec.common.dig.DigUtils;
import com.cydetec.common.utils.image.Logger;
import com.cydetec.common.utils.collection.CollectionUtils;
import com.cydetec.common.utils.json.JsonUtils;
import com.cydetec.sdk.analytics.AnalyticsSdk;
import com.cydetec.sdk.analytics.callback.PageSourceListener;
import com.cydetec.sdk.analytics.internal.storage.bean.AnalyticsEventBean;
import com.cydetec.sdk.analytics.internal.storage.db.EventDao;
import com.cydetec.sdk.analytics.util.AnalyticsLog;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.concurrent.Executor;
import java.util.concurrent.Executors;

import rx.Observable;
import rx.Subscriber;
import rx.functions.Func1;
import rx.schedulers.Schedulers;

public class AnalyticsEventQueue {

    private static final String TAG = "AnalyticsEventQueue";

    /**
     * Once the buffer holds this many events, cacheEvent requests an immediate flush instead of
     * waiting for the delay.
     */
    private static final int MAX_QUEUE_SIZE = 10;
    private static final int MSG_DELAYED_FLUSH = 1;
    private static final int MSG_FLUSH_NOW = 2;
    private final List<AnalyticsEventBean> pendingEvents = new CopyOnWriteArrayList<>();
    private Executor executor = Executors.newSingleThreadExecutor();

    /**
     * Ten seconds, measured from the event that armed the delayed flush.
     */
    private static final int FLUSH_DELAY_MS = 10 * 1000;

    private final HandlerThread mHandlerThread = new HandlerThread("analytics_delayed_upload_data_thread");
    private final Handler handler;

    public AnalyticsEventQueue() {

        mHandlerThread.start();
        handler = new Handler(mHandlerThread.getLooper()) {
            @Override
            public void handleMessage(Message msg) {
                if (msg.what == MSG_DELAYED_FLUSH) {
                    // Drops any other queued delayed flush, since this drain already covers the
                    // events those were armed for.
                    AnalyticsEventQueue.this.handler.removeMessages(MSG_DELAYED_FLUSH);
                    Logger.debug(TAG, Thread.currentThread().getName() + ": flushCache2DB");
                    flushQueue();
                } else if (msg.what == MSG_FLUSH_NOW) {
                    flushQueue();
                }
            }
        };
    }

    @UiThread
    void dispatch(@NonNull AnalyticsEventBean analyticsEventBean) {
        //添加额外的数据
        Map<String, String> dynamicExtras = DigUtils.getExtras();
        // JsonObject.addProperty replaces an existing key, so a dynamic extra overrides an event
        // field of the same name.
        if (dynamicExtras != null) {
            for (String key : dynamicExtras.keySet()) {
                analyticsEventBean.eventData.addProperty(key, dynamicExtras.get(key));
            }
        }

        // cacheEvent hands off to the executor, so listeners may be notified before the event is
        // actually in the buffer.
        cacheEvent(analyticsEventBean);

        List<PageSourceListener> listeners = AnalyticsSdk.getListeners();
        if (listeners != null) {
            for (PageSourceListener pageSourceListener : listeners) {
                pageSourceListener.onPageSourceChanged(JsonUtils.toJson(analyticsEventBean));
            }
        }
    }

    @UiThread
    void scheduleFlush() {
        if (handler != null) {
            // Unlike the delayed message, this does not cancel a pending delayed flush. That later
            // flush may find the buffer empty, but it still triggers an upload.
            handler.sendEmptyMessage(MSG_FLUSH_NOW);
        }
    }

    /**
     * Snapshots the buffer and removes the snapshot from it before the database insert, so an event
     * added meanwhile stays for the next flush. An upload is triggered even when nothing was
     * pending.
     */
    void flushQueue() {
        if (CollectionUtils.isNotEmpty(pendingEvents)) {
            // removeAll takes out only the copied events. One added between the copy and the
            // removal stays for the next flush.
            ArrayList<AnalyticsEventBean> copy = new ArrayList<>(pendingEvents);
            pendingEvents.removeAll(copy);

            EventDao.getInstance().insertInBatch(copy);
        }

        AnalyticsUploadManager.getInstance().triggerUpload();
    }

    void cacheEvent(@NonNull final AnalyticsEventBean analyticsEventBean) {
        if (analyticsEventBean == null) return;

        AnalyticsLog.info(TAG, "===========================================\n");
        AnalyticsLog.info(TAG, "cacheEvent: " + JsonUtils.toPrettyJson(analyticsEventBean));
        AnalyticsLog.info(TAG, "===========================================\n");

        // The map and filter steps run on the single executor thread, so events are buffered one
        // at a time in call order.
        Observable.just(analyticsEventBean)
                .map(new Func1<AnalyticsEventBean, Void>() {
                    @Override
                    public Void call(AnalyticsEventBean analyticsEventBean) {
                        pendingEvents.add(analyticsEventBean);
                        // Arms the delayed flush only for the first buffered event, or when none
                        // is pending, so later events do not push it back. For example, an event
                        // at t schedules a flush at t plus 10 s.
                        if (pendingEvents.size() == 1 || !handler.hasMessages(MSG_DELAYED_FLUSH)) {
                            handler.sendEmptyMessageDelayed(MSG_DELAYED_FLUSH, FLUSH_DELAY_MS);
                        }
                        return null;
                    }
                })
                .filter(new Func1<Void, Boolean>() {
                    @Override
                    public Boolean call(Void aVoid) {
                        // Lets the chain reach onNext only when the buffer has reached
                        // MAX_QUEUE_SIZE. Smaller buffers wait for the delayed flush.
                        return pendingEvents.size() >= MAX_QUEUE_SIZE;
                    }
                })
                .subscribeOn(Schedulers.from(executor))
                .subscribe(new Subscriber<Void>() {
                    @Override
                    public void onCompleted() {

                    }

                    @Override
                    public void onError(Throwable e) {
                        Logger.debug(TAG, "saveDiffDataWithBuffer cache e:" + e.toString());
                    }

                    @Override
                    public void onNext(Void aVoid) {
                        // Cancels the delayed flush before forcing one. For example, the tenth
                        // event gives a size of 10, removes MSG_DELAYED_FLUSH and sends
                        // MSG_FLUSH_NOW.
                        if (pendingEvents.size() >= MAX_QUEUE_SIZE) {
                            handler.removeMessages(MSG_DELAYED_FLUSH);
                        }

                        handler.sendEmptyMessage(MSG_FLUSH_NOW);
                    }
                });
    }
}
