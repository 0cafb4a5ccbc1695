/*
 * Makes daemon threads at normal priority, named by the given prefix plus a counter from the
 * inherited AtomicInteger, so a pool's threads are numbered prefix0, prefix1 and onward.
 */
package com.ke.httpserver.upload;

import android.support.annotation.NonNull;

import java.util.concurrent.ThreadFactory;
import java.util.concurrent.atomic.AtomicInteger;

public class LJQThreadFactory extends AtomicInteger implements ThreadFactory {
    private String threadPoolName = "HaiShen-ThreadPool-";
    
    public LJQThreadFactory(String threadPoolName) {
        this.threadPoolName = threadPoolName;
    }
    
    @Override
    public Thread newThread(@NonNull Runnable runnable) {
        Thread thread = new Thread(runnable, threadPoolName + this.getAndIncrement());
        thread.setPriority(5);
        thread.setDaemon(true);
        return thread;
    }
}
