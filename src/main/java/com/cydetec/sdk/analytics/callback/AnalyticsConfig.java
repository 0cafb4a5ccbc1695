/*
 * Declares everything the host app supplies to the analytics SDK. That covers app id, device type,
 * uuid, udid and ssid, optional user id and token, user agent, channel, city, province, location
 * and a debug flag. AnalyticsSdk keeps the instance and reads isDebug from it.
 */
package com.cydetec.sdk.analytics.callback;

import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.support.annotation.Size;

import com.cydetec.common.dig.DigUrls;

public interface AnalyticsConfig {

    /**
     * Analytics-Sdk对打点功能分配的AppId
     */
    @NonNull
    String getAppId();

    @DigUrls
    @NonNull
    String getDeviceType();

    /**
     * app上生成的uuid
     */
    @NonNull
    String getUuid();

    /**
     * 当前用户id
     */
    @Nullable
    String getUcid();

    /**
     * 用户的token
     */
    @Nullable
    String getToken();

    @NonNull
    String getUserAgent();

    /**
     * Analytics-Sdk默认的udid
     */
    @NonNull
    String getUdid();

    /**
     * ssid
     */
    @NonNull
    String getSsid();

    /**
     * @return channel 渠道
     */
    @Nullable
    String getChannel();

    /**
     * @return 城市
     */
    @Nullable
    String getCityName();

    /**
     * @return 城市id, 上报为 cid
     */
    @Nullable
    String getCityId();

    /**
     * @return 经度、纬度
     */
    @Size(2)
    double[] getLongitudeAndLatitude();

    /**
     * @return province 省份
     */
    @Nullable
    String getProvince();

    /**
     * 当前是否处于debug环境
     */
    boolean isDebug();

}
