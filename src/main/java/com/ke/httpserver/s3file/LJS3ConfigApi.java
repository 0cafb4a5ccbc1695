/*
 * Configuration that callers must supply to LJS3Api. Its constructor reads isDebug to choose the
 * base URL for the Retrofit service.
 */
package com.ke.httpserver.s3file;

import android.support.annotation.NonNull;

/**==============================================================================================================
 * 用于上传文件接口配置信息
 *==============================================================================================================
 */
public interface LJS3ConfigApi {
    boolean isDebug();
    @NonNull String getProject();
    @NonNull String getAK();
    @NonNull String getSK();
}
