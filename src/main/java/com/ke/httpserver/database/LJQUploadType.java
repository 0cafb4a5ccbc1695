package com.ke.httpserver.database;

import android.support.annotation.IntDef;

import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;

/**
 * Values of is_upload: LJQDBBean.NO_UPLOAD, UPLOAD_FAILED and UPLOAD_FINISHED.
 */
@Retention(RetentionPolicy.SOURCE)
@IntDef({0, -1, 1})
public @interface LJQUploadType {
}
