package com.cydetec.sdk.analytics.callback;

import android.support.annotation.Nullable;

import java.util.Map;

/**
 * 用于提供参数属性
 */
public interface PropertyProvider {

    /**
     * 提供参数属性
     *
     * @return 参数属性,可返回null
     */
    @Nullable
    Map<String, Object> getExtraParams();
}
