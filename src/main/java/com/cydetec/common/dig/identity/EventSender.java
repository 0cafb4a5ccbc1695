/*
 * Lazily creates one process-wide background thread with its own Looper and queues runnables onto
 * it, so posted work runs one task at a time, in posting order, off the caller's thread.
 */
package com.cydetec.common.dig.identity;

import android.os.Handler;
import android.os.HandlerThread;

public class EventSender {
    private static final String TAG = "g";
    private final HandlerThread mHandlerThread
        = new HandlerThread("my_sensors_event_send_thread");
    private final Handler mHandler;
    private static volatile EventSender instance;

    public static EventSender getInstance() {
        if (instance == null) {
            synchronized (EventSender.class) {
                if (instance == null) {
                    instance = new EventSender();
                }
            }
        }
        return instance;
    }

    private EventSender() {
        mHandlerThread.start();
        // getLooper blocks until the just-started thread has prepared its Looper.
        mHandler = new Handler(mHandlerThread.getLooper());
    }

    public void post(Runnable runnable) {
        mHandler.post(runnable);
    }
}
