/*
 * Method annotation kept at runtime so it can be read reflectively, carrying a retry count that
 * defaults to 1.
 */
package com.cydetec.httpservice.annotation;

import java.lang.annotation.Documented;
import java.lang.annotation.ElementType;
import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.lang.annotation.Target;

import rx.annotations.Beta;

@Beta
@Target({ElementType.METHOD})
@Retention(RetentionPolicy.RUNTIME)
@Documented
public @interface Retry {
    int count() default 1;
}
