/*
 * Single-method callback that receives one value of type T.
 */
package com.cydetec.httpservice.callback;

public interface ResultCallback<T> {
    void onResult(T result);
}
