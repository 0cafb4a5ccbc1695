/*
 * A Gson exclusion strategy that skips a field when its first SkipField annotation has
 * skipSerialize set to true. It never skips a whole class. Gson's setExclusionStrategies applies
 * the strategy to both serialization and deserialization.
 */
package com.cydetec.common.vr.json.exclusion;

import com.google.gson.ExclusionStrategy;
import com.google.gson.FieldAttributes;

import java.lang.annotation.Annotation;

/**
 * 过滤存在 SkipField 注解的字段(GSON)
 */
public class AnnotationExclusionStrategy implements ExclusionStrategy {

    @Override
    public boolean shouldSkipField(FieldAttributes f) {
        for (Annotation annotation : f.getAnnotations()) {
            if(annotation.annotationType()!= SkipField.class) continue;
            // The first SkipField annotation found decides the result; other annotations are
            // passed over.
            return ((SkipField) annotation).skipSerialize();
        }
        return false;
    }

    @Override
    public boolean shouldSkipClass(Class<?> clazz) {
        return false;
    }
}
