/*
 * Queues items in DigDbCache under this server URL's policy. When device monitoring is on, it
 * uploads stored rows when the home key is pressed or an upload event is requested. Before
 * queueing, items bound for PROD or TEST URLs get their empty network, first-day and distinct-id
 * fields filled on the device. flush does nothing here, and the cache is read for upload only in
 * the two callbacks.
 */
package com.cydetec.common.dig;

import android.app.Application;
import android.content.Context;
import android.text.TextUtils;

import com.cydetec.common.dig.identity.AnalyticsApi;
import com.cydetec.common.utils.AppContext;
import com.cydetec.common.utils.image.NetworkUtils;
import com.cydetec.common.utils.objects.ObjectUtils;

import java.util.List;

import okhttp3.Interceptor;

/**
 * 打点上传类,数据队列化。
 */

public class DigSender extends DigReporter implements HomeKeyEventManager.HomeKeyCallback, UploadEventManager.UploadEventCallback {
    private static final String TAG = "n";

    private int urlType;//上报地址类型（UrlType）
    private int uploadPolicy;//缓存行的归属：每个上报地址一个值，行只发往写入它们的地址
    private boolean enableDeviceMonitor;// 是否开启设备监控

    private Context mContext;

    /**
     * 发送打点数据，默认开启设备监控。
     *
     * @param context 上下文
     * @param tInterceptors 请求拦截器
     * @param serverConfig 服务配置
     */
    public DigSender(Context context, List<Interceptor> tInterceptors, ServerConfig serverConfig) {
        this(context, tInterceptors, serverConfig, true);
    }

    /**
     * 发送打点数据。
     *
     * @param context 上下文
     * @param tInterceptors 请求拦截器
     * @param serverConfig 服务配置
     * @param enableDeviceMonitor 设备监控，true开启监控，false关闭
     */
    public DigSender(Context context, List<Interceptor> tInterceptors, ServerConfig serverConfig, boolean enableDeviceMonitor) {
        super(tInterceptors, serverConfig);
        // A null context fails here, before any field is set.
        ObjectUtils.requireNonNull(context);
        if (context instanceof Application) {
            mContext = context;
        } else {
            mContext = context.getApplicationContext();
        }
        this.urlType = DigUtils.getUrlType(serverConfig.getServerUrl());//设置上报地址类型
        this.uploadPolicy = serverConfig.getServerUrl().hashCode();
        this.enableDeviceMonitor = enableDeviceMonitor;
        DigDbCache.getInstance().init(mContext);

        // Callbacks are registered only when monitoring is on. With it off, this constructor wires
        // up neither onHomeKeyPressed nor onUploadRequested.
        if (this.enableDeviceMonitor) {//开启设备检测
            UploadEventManager.getInstance().init(mContext);
            UploadEventManager.getInstance().addCallback(this);
            HomeKeyEventManager.getInstance().init(mContext);
            HomeKeyEventManager.getInstance().addCallback(this);
        }
    }


    @Override
    public void submitTask(DataWrapper dataWrapper) {
        // Unlike DigSchedulingSender, a null wrapper is not checked and fails here.
        dataWrapper.uploadPolicy = uploadPolicy;
        // Only for the PROD and TEST URL types are empty item fields filled on the device. Values
        // the caller already set are kept.
        if (urlType == UrlType.PROD || urlType == UrlType.TEST) {//内部补齐
            // Fill values are read with the context from AppContext, not the stored mContext.
            Context mContext = AppContext.getContext();
            for (DigPostItemData item : dataWrapper.privateData) {
                if (TextUtils.isEmpty(item.getNetProvider())) {
                    item.setNetProvider(DigUtils.getCarrierName(mContext));
                }
                if (TextUtils.isEmpty(item.getWifi())) {
                    // wifi becomes "1" only when NetworkUtils reports type 1, otherwise "0".
                    int type = NetworkUtils.getNetworkType(mContext);
                    item.setWifi(type == 1 ? "1" : "0");
                }

                if (TextUtils.isEmpty(item.getIsFirstDay())) {
                    item.setIsFirstDay(AnalyticsApi.getInstance().isFirstDayToday() ? "1" : "0");
                }
                // distinctId uses the login id and falls back to the stable id when the login id
                // is empty. The item gets the stable id as returned, even if that is empty too.
                if (TextUtils.isEmpty(item.getDistinctId())) {
                    String distinctId = AnalyticsApi.getInstance().getLoginId();
                    if (TextUtils.isEmpty(distinctId)) {
                        distinctId = AnalyticsApi.getInstance().getStableId();
                    }
                    item.setDistinctId(distinctId);
                }
            }
        }
        DigDbCache.getInstance().enqueueData(dataWrapper);
    }

    private void flushDeviceStatus() {
        DigUtils.uploadFromDb(uploadPolicy, uploader);
    }

    @Override
    public void onHomeKeyPressed() {
        flushDeviceStatus();
    }

    @Override
    public void onUploadRequested() {
        flushDeviceStatus();
    }

    /**
     * Does nothing, so calling flush on this sender starts no upload.
     */
    @Override
    public void flush() {

    }
}
