/*
 * Provides one process-wide RxJava Scheduler backed by a fixed pool of 32 threads. The holder
 * class creates the instance on the first getInstance call, and JVM class initialization makes
 * that creation happen once.
 */
package com.cydetec.common.dig;

import java.util.concurrent.Executors;

import rx.Scheduler;
import rx.schedulers.Schedulers;

public class DigScheduler {

    private static final int THREAD_COUNT = 32;

    private Scheduler scheduler;

    public static DigScheduler getInstance() {
        return SingletonHolder.INSTANCE;
    }

    private DigScheduler() {
        scheduler = Schedulers.from(Executors.newFixedThreadPool(THREAD_COUNT));
    }

    public Scheduler getScheduler() {
        return scheduler;
    }

    private static class SingletonHolder {
        private static final DigScheduler INSTANCE = new DigScheduler();
    }
}
