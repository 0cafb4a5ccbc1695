/*
 * Runtime class annotation read by the lifecycle tracker. ignoreActivity skips tracking for the
 * activity, and useSelfName lets an activity that is a PageNameProvider supply its own page name.
 * Subclasses inherit it.
 */
package com.cydetec.common.dig.track.annotation;

import java.lang.annotation.Documented;
import java.lang.annotation.ElementType;
import java.lang.annotation.Inherited;
import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.lang.annotation.Target;

@Documented
@Inherited
@Retention(RetentionPolicy.RUNTIME)
@Target(ElementType.TYPE)
public @interface TrackingPolicy {
    boolean ignoreActivity();    // 忽略当前页面的数据追踪
    boolean useSelfName();    // 使用页面自身提供的名称作为当前页面的标记
}
