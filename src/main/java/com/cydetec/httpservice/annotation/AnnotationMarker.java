/*
 * Marker applicable only to annotation types; SOURCE retention means the compiler drops it, so it
 * is never visible through reflection.
 */
package com.cydetec.httpservice.annotation;

import java.lang.annotation.Documented;
import java.lang.annotation.ElementType;
import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.lang.annotation.Target;

@Documented
@Target({ElementType.ANNOTATION_TYPE})
@Retention(RetentionPolicy.SOURCE)
public @interface AnnotationMarker {
}
