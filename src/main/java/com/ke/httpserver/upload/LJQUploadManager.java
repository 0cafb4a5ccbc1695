/*
 * Runs uploads on a pool of four threads built with LJQThreadFactory. processEvent takes either a
 * type to upload or a ready task, and submits it either without waiting or while waiting for it to
 * finish. apiSyncUploadByType instead uploads on the caller's own thread.
 */
package com.ke.httpserver.upload;

import android.content.Context;

import com.ke.httpserver.LJQTools;
import com.ke.httpserver.database.LJQInfoType;

import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.Future;
import java.util.concurrent.ScheduledExecutorService;

public class LJQUploadManager {
    private static int CORE_POOL_SIZE = 4;
    private LJQSyncApiClient mApiService;
    private ExecutorService mExecutor;
    private Context mContext;

    public static LJQUploadManager build(Context context){
        // Each call builds a new pool, so every manager instance owns separate threads.
        ScheduledExecutorService executorService = Executors.newScheduledThreadPool(CORE_POOL_SIZE, new LJQThreadFactory("HaiShen-Upload-ThreadPool-"));
        return new LJQUploadManager(context, executorService);
    }

    private LJQUploadManager(Context context, ExecutorService executor){
        this.mContext = context;
        this.mExecutor = executor;
        this.mApiService = new LJQSyncApiClient(null);
    }

    void processEvent(@LJQInfoType final String type, boolean isSync){
        Runnable runnable = new Runnable() {
            @Override
            public void run() {
                mApiService.syncUploadByType(type);
            }
        };
        if (isSync) {
            executeSync(runnable);
        }else {
            executeAsync(runnable);
        }
    }

    void processEvent(Runnable runnable, boolean isSync){
        if (runnable == null){
            return;
        }
        if (isSync) {
            executeSync(runnable);
        }else {
            executeAsync(runnable);
        }
    }

    void apiSyncUploadByType(@LJQInfoType String type){
        mApiService.syncUploadByType(type);
    }

    /**
     * Blocks until the task finishes. An exception from the task, an interrupt or a rejected
     * submission is only logged, so the caller cannot tell failure from success.
     */
    private void executeSync(Runnable runnable) {
        try {
            Future<?> future = mExecutor.submit(runnable);
            future.get();
        } catch (Throwable t) {
            LJQTools.w("executeSync exception:" + t.toString());
        }
    }

    /**
     * Returns at once; a rejected submission is logged, and errors inside the task are held in the
     * discarded Future.
     */
    private void executeAsync(Runnable runnable) {
        try {
            mExecutor.submit(runnable);
        } catch (Throwable t) {
            LJQTools.w("executeAsync exception:" + t.toString());
        }
    }
}
