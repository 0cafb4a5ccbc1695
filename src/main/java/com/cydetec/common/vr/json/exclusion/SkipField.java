package com.cydetec.common.vr.json.exclusion;

import java.lang.annotation.ElementType;
import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.lang.annotation.Target;

/**
 * 跳过指定的字段(GSON)
 */
@Retention(RetentionPolicy.RUNTIME)
@Target(ElementType.FIELD)
public @interface SkipField {
    /**
     * 序列化时跳过
     */
    boolean skipSerialize() default true;

    /**
     * 反序列化时跳过
     */
    boolean skipDeserialize() default true;
}
