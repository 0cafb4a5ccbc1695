/*
 * Source-retained annotation holding the two int codes that filters return to say who decides
 * whether an event is collected.
 */
package com.cydetec.sdk.analytics.internal.dispatch2;

import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;

@Retention(RetentionPolicy.SOURCE)
public @interface CollectMode {
    /**
     * 默认采集方式， 内部判断是否可采集
     */
    int MODE_DEFAULT = 0;

    /**
     * 自定义采集方式, 事件是否被采集由业务方自己决定
     */
    int MODE_CUSTOM = 1;
}
