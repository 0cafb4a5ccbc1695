/*
 * Runs registered DelayTask callbacks on a single background HandlerThread after a delay. Tasks
 * are added with addCallback, and nothing in this class removes them, so every flush runs all
 * tasks registered so far. scheduleFlush posts one run and ignores further calls until that run
 * starts and clears the scheduled flag.
 */
package com.cydetec.common.dig;

import android.os.Handler;
import android.os.HandlerThread;

import java.util.ArrayList;
import java.util.List;

public class DelaySender {
    private static final String TAG = "e";
    private volatile static DelaySender instance;
    private final Handler handler;
    private final HandlerThread mHandlerThread;
    private final List<DelayTask> mCallbacks = new ArrayList<>();

    private volatile boolean scheduled;

    private DelaySender() {
        mHandlerThread = new HandlerThread("dig_delayed_send_data_thread");
        mHandlerThread.start();
        handler = new Handler(mHandlerThread.getLooper());
    }

    public static DelaySender getInstance() {
        if (instance == null) {
            synchronized (DelaySender.class) {
                if (instance == null) {
                    instance = new DelaySender();
                }
            }
        }
        return instance;
    }

    public void addCallback(DelayTask delayTask) {
        synchronized (mCallbacks) {
            mCallbacks.add(delayTask);
        }
    }

    public void scheduleFlush(long delay) {
        if (scheduled) {
            return;
        }

        scheduled = true;
        Runnable runnable = new Runnable() {
            @Override
            public void run() {
                synchronized (mCallbacks) {
                    try {
                        // Cleared before the tasks run, so a scheduleFlush made from inside a task
                        // posts a fresh run. A task that throws stops the loop, and later tasks
                        // are skipped in this pass.
                        scheduled = false;
                        for (DelayTask delayTask : mCallbacks) {
                            if (null != delayTask) {
                                delayTask.execute();
                            }
                        }
                    } catch (Throwable e) {
                        scheduled = false;
                    }
                }
            }
        };

        // The delay is in milliseconds, and the run executes on the HandlerThread, not on the
        // caller's thread.
        handler.postDelayed(runnable, delay);
    }

    interface DelayTask {
        void execute();
    }
}
