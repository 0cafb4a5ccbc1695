/*
 * Entry points of a telemetry manager: start reporting with app credentials and a debug flag, then
 * change the reported user id.
 */
package com.cydetec.sdk.trtc.dig.base;

import android.content.Context;

public interface DigSdkApi {

    /**
     * 开启埋点
     */
    void startDig(Context context, String appId, String appKey, String identifier, boolean isDebug);

    /**
     * 设置埋点用户id
     *
     * @param identifier userId
     */
    void setIdentifier(String identifier);
}
