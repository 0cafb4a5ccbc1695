/*
 * Source-only two-state constants: 1 for active and 0 for idle, so an int field left at its
 * default reads as idle.
 */
package com.cydetec.common.vr.bean;

import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;

@Retention(RetentionPolicy.SOURCE)
public @interface StateDef {
    // 已激活
    int STATE_ACTIVE = 1;
    // 未激活
    int STATE_IDLE = 0;
}
