/*
 * Holds one process-wide ThreadPoolExecutor, built once in the static initializer. post queues
 * tasks on it, remove withdraws queued ones and getExecutor exposes the pool itself. Core and
 * maximum sizes start equal, so queue pressure never adds threads beyond the core count;
 * setPoolSize can change both at run time.
 */
package com.cydetec.common.utils.thread;

import android.support.annotation.NonNull;

import java.util.concurrent.Executor;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.ThreadFactory;
import java.util.concurrent.ThreadPoolExecutor;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.atomic.AtomicInteger;

/**
 * 线程池工具类，用于管理单一线程池
 *
 * 如需调整核心线程数和最大线程数，调用 setPoolSize 方法重设线程池
 */

public class ThreadPoolUtils {
    private static final int POOL_SIZE = 6;

    private static final ThreadPoolExecutor EXECUTOR;

    /**
     * Extending AtomicInteger gives the factory its own counter, so threads are named
     * LJThreadPool-0, LJThreadPool-1 and so on. Daemon threads do not keep the process's JVM
     * alive.
     */
    static class PoolThreadFactory extends AtomicInteger implements ThreadFactory {
        @Override
        public Thread newThread(@NonNull Runnable runnable) {
            Thread thread = new Thread(runnable, "LJThreadPool-" + getAndIncrement());
            thread.setPriority(Thread.NORM_PRIORITY);
            thread.setDaemon(true);

            return thread;
        }
    }

    static {
        EXECUTOR = new ThreadPoolExecutor(POOL_SIZE,
                POOL_SIZE,
                1L,
                TimeUnit.MILLISECONDS,
                new LinkedBlockingQueue<Runnable>(128),
                new PoolThreadFactory(),
                new ThreadPoolExecutor.DiscardOldestPolicy());

        // Together with the 1 ms keep-alive, this lets even core threads end almost as soon as
        // they go idle, so an idle pool holds no threads.
        EXECUTOR.allowCoreThreadTimeOut(true);
    }

    public ThreadPoolUtils() {
        throw new AssertionError("No instance");
    }

    /**
     * 已废弃，不做任何处理
     * @param corePoolSize      核心线程池大小
     * @param maximumPoolSize   最大线程池大小
     */
    @Deprecated
    public static void setPoolSizeLegacy(int corePoolSize, int maximumPoolSize) { }

    public static void setPoolSize(int corePoolSize, int maximumPoolSize) {
        EXECUTOR.setCorePoolSize(corePoolSize);
        // setMaximumPoolSize rejects a maximum below the core size with IllegalArgumentException,
        // so corePoolSize must not exceed maximumPoolSize.
        EXECUTOR.setMaximumPoolSize(maximumPoolSize);
    }

    /**
     * 提交线程到对应的线程池
     *
     * @param task      需要执行的线程
     */
    public static void post(@NonNull Runnable task) {
        if (task == null) {
            throw new NullPointerException();
        }
        EXECUTOR.execute(task);
    }

    /**
     * 从线程池中移除尚未执行的任务
     *
     * @param task      需要移除的任务
     */
    public static void remove(@NonNull Runnable task) {
        if (task == null) {
            throw new NullPointerException();
        }

        // Only tasks still waiting in the queue are removed, matched by the same Runnable passed
        // to post. A running task is not affected.
        EXECUTOR.remove(task);
    }

    public static Executor getExecutor() {
        return EXECUTOR;
    }
}
