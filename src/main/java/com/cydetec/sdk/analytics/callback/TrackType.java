package com.cydetec.sdk.analytics.callback;

import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;

/**
 * 用于标识当前 item 的打点类型
 */
@Retention(RetentionPolicy.SOURCE)
public @interface TrackType {
    /**
     * 曝光
     */
    int EXPOSURE = 2;
    /**
     * 点击
     */
    int CLICK = 1;
    /**
     * pv
     */
    int PAGE_VIEW = 3;
    /**
     * 停留时长
     */
    int STAY_TIME = 4;
}
