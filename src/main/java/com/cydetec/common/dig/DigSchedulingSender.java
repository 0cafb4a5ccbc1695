/*
 * Queues items in DigDbCache and uploads them after a delay instead of at once. submitTask tags
 * each wrapper with this sender's policy and enqueues it. flush asks DelaySender to run later, and
 * when DelaySender calls execute, the cache is flushed and then rows with this policy are uploaded
 * through uploader.
 */
package com.cydetec.common.dig;

import android.app.Application;
import android.content.Context;
import android.support.annotation.NonNull;

import java.util.List;

import okhttp3.Interceptor;

/**
 * 打点上传类,数据队列化。
 */

public class DigSchedulingSender extends DigReporter implements DelaySender.DelayTask {
    private static final String TAG = "m";

    private static final long MAX_INTERVAL_MS = 15000L;
    private static final long MIN_INTERVAL_MS = 5000L;

    private long flushInterval;//数据发送间隔
    private int uploadPolicy;//缓存行的归属：每个上报地址一个值，行只发往写入它们的地址

    private Context mContext;

    public DigSchedulingSender(@NonNull Context context, List<Interceptor> tInterceptors, @NonNull ServerConfig serverConfig) {
        super(tInterceptors, serverConfig);
        // Only the application context is stored, so the sender does not keep an Activity alive.
        if (context instanceof Application) {
            mContext = context;
        } else {
            mContext = context.getApplicationContext();
        }
        this.uploadPolicy = serverConfig.getServerUrl().hashCode();//设置上传策略
        DigDbCache.getInstance().init(mContext);
        DelaySender.getInstance().addCallback(this);
    }

    @Override
    public void submitTask(DataWrapper dataWrapper) {
        if (dataWrapper == null) {
            return;
        }
        dataWrapper.uploadPolicy = uploadPolicy;
        DigDbCache.getInstance().enqueueData(dataWrapper);
    }

    @Override
    public void uploadItems(List<DigPostItemData> items, DigCallback callback, DigParams params) {
        sendWithInterval(items, callback, params, 10000L);
    }

    /**
     * @param items    发送的打点数据
     * @param params   数据格式报头
     * @param interval 发送间隔设置 发送间隔范围限制在 5000 ~ 15000
     */

    public void sendWithInterval(List<DigPostItemData> items, DigCallback callback, DigParams params, long interval) {
        // Clamps to 5000–15000 ms: 3000 becomes 5000, 20000 becomes 15000, and 10000 is kept.
        // flush uses this value, which is 0 until this method has run once.
        if (interval < MIN_INTERVAL_MS) {
            flushInterval = MIN_INTERVAL_MS;
        } else if (interval > MAX_INTERVAL_MS) {
            flushInterval = MAX_INTERVAL_MS;
        } else {
            flushInterval = interval;
        }
        super.uploadItems(items, callback, params);
    }

    @Override
    public void flush() {
        DelaySender.getInstance().scheduleFlush(flushInterval);
    }

    private void flushDeviceStatus() {
        DigUtils.uploadFromDb(uploadPolicy,uploader);
    }

    @Override
    public void execute() {
        // The upload runs whether the cache save succeeds or fails, so rows already stored still
        // go out after a failed save.
        DigDbCache.getInstance().flushWithListener(new DigDbCache.SaveListener() {
            @Override
            public void onSaveSuccess() {
                flushDeviceStatus();
            }

            @Override
            public void onSaveError() {
                flushDeviceStatus();
            }
        });
    }

}
