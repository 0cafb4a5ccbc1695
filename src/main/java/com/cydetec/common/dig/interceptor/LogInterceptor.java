/*
 * Wraps each call through the rest of the OkHttp chain and logs it under the DigUpload tag. A
 * success logs at debug level with method, URL, HTTP status and elapsed milliseconds. An I/O
 * failure logs at warn level with method, URL and exception, then is rethrown.
 */
package com.cydetec.common.dig.interceptor;

import com.cydetec.common.utils.image.Logger;

import java.io.IOException;

import okhttp3.Interceptor;
import okhttp3.Request;
import okhttp3.Response;

/**
 * Logs each dig upload request with its answer code and duration, or its failure.
 */
public class LogInterceptor implements Interceptor {
    private static final String TAG = "DigUpload";

    public LogInterceptor() {
    }

    @Override
    public Response intercept(Chain chain) throws IOException {
        Request request = chain.request();
        // Wall-clock start, so the logged time covers everything proceed does, including the
        // network exchange.
        long start = System.currentTimeMillis();
        try {
            Response response = chain.proceed(request);
            Logger.debug(TAG, request.method() + " " + request.url() + " -> " + response.code()
                    + " (" + (System.currentTimeMillis() - start) + " ms)");
            return response;
        } catch (IOException e) {
            Logger.warn(TAG, request.method() + " " + request.url() + " failed: " + e);
            // Rethrown unchanged, so logging never hides the failure from the caller.
            throw e;
        }
    }
}
