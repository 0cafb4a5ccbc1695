/*
 * Source-only priority constants. -1 means no priority, then 1 to 4 rise from low to urgent; no
 * constant uses 0.
 */
package com.cydetec.common.vr.bean;

import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;

@Retention(RetentionPolicy.SOURCE)
public @interface PriorityDef {

    // 默认优先级
    int PRIORITY_NONE = -1;

    // 低优先级
    int PRIORITY_LOW = 1;

    // 中等优先级
    int PRIORITY_MEDIUM = 2;

    // 高优先级
    int PRIORITY_HIGH = 3;

    // 紧急级别
    int PRIORITY_URGENT = 4;
}
