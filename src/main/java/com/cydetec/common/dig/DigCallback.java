package com.cydetec.common.dig;

/**
 * Receives the outcome of an upload; error carries the cause of the failure.
 */
public interface DigCallback {
    /***
     * 上传成功回调
     */
    void onSuccess();

    /**
     * 上传失败回调
     *
     * @param throwable 失败的异常
     */
    void error(Throwable throwable);
}
