/*
 * Annotation holding status codes 0 to 5; SOURCE retention means its uses are dropped from class
 * files.
 */
package com.cydetec.common.vr.trtc;

import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;

@Retention(RetentionPolicy.SOURCE)
public @interface TrtcStatus {
    int TYPE_DEFAULT = 1;
    int TYPE_ENTER = 2;
    int TYPE_EXIT = 3;
    int TYPE_ERROR = 4;
    int TYPE_TIMEOUT = 5;
    int TYPE_NONE = 0;
}
