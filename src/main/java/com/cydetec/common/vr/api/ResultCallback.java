/*
 * Reports a code and path, and supplies the token and user id.
 */
package com.cydetec.common.vr.api;

public interface ResultCallback {
    void onResult(int code, String path);

    String getToken();

    String getUserId();

    void onSuccess();

    void onError(int code);
}
