/*
 * Moves event storage off the caller's thread. A singleton owns one background HandlerThread, and
 * enqueue and enqueueAll wrap their argument in a Message for QueueHandler, which writes it
 * through EventDao on that thread. A single looper drains the messages, so writes run one at a
 * time in the order they were sent. Callers return at once and never see the insert result.
 */
package com.cydetec.sdk.analytics.internal.storage;

import android.os.Handler;
import android.os.HandlerThread;
import android.os.Looper;
import android.os.Message;
import android.os.Process;
import android.support.annotation.NonNull;

import com.cydetec.sdk.analytics.internal.storage.bean.AnalyticsEventBean;
import com.cydetec.sdk.analytics.internal.storage.db.EventDao;

import java.util.List;

public class EventQueue {

    private static final String THREAD_NAME = "analytics_storage_events_queue";
    private static class SingletonHolder {
        static EventQueue instance = new EventQueue();
    }

    public static EventQueue getInstance() {
        return SingletonHolder.instance;
    }


    private final HandlerThread mHandlerThread = new HandlerThread(THREAD_NAME, Process.THREAD_PRIORITY_BACKGROUND);

    private final Handler mHandler;


    /**
     * The thread must be started before getLooper, or there is no looper to return. The handler is
     * bound to that looper, so every message is handled on the background thread.
     */
    private EventQueue() {
        mHandlerThread.start();
        mHandler = new QueueHandler(mHandlerThread.getLooper());
    }

    public void enqueue(@NonNull AnalyticsEventBean event) {
        mHandler.obtainMessage(QueueHandler.MSG_ENQUEUE, event).sendToTarget();
    }


    /**
     * Only the list reference travels in the message, and the worker reads it later. Any change
     * the caller makes to the list after handing it over can show up in what gets stored.
     */
    public void enqueueAll(@NonNull List<AnalyticsEventBean> eventList) {
        mHandler.obtainMessage(QueueHandler.MSG_ENQUEUE_ALL, eventList).sendToTarget();
    }


    private static class QueueHandler extends Handler {


        private static final int MSG_ENQUEUE = 1;


        private static final int MSG_ENQUEUE_ALL = 2;

        QueueHandler(Looper looper) {
            super(looper);
        }

        @Override
        public void handleMessage(Message msg) {
            switch (msg.what) {
                case MSG_ENQUEUE: {
                    AnalyticsEventBean event = (AnalyticsEventBean) msg.obj;
                    EventDao.getInstance().insert(event);
                    break;
                }
                case MSG_ENQUEUE_ALL: {
                    @SuppressWarnings("unchecked")
                    List<AnalyticsEventBean> eventBeanList = (List<AnalyticsEventBean>) msg.obj;
                    EventDao.getInstance().insertInBatch(eventBeanList);
                    break;
                }
                default: {
                    break;
                }
            }
        }
    }
}
