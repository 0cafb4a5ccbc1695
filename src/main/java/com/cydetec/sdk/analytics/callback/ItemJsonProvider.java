package com.cydetec.sdk.analytics.callback;

import android.support.annotation.Nullable;

import com.google.gson.JsonObject;

/**
 * 用于为 item 提供参数属性
 */
public interface ItemJsonProvider {
    /**
     * 返回 item 的属性
     *
     * @param trackType {@link TrackType}
     */
    @Nullable
    JsonObject getItemJson(@TrackType int trackType);
}
