package com.cydetec.common.abtest.intercept;

import java.io.IOException;

import okhttp3.Interceptor;
import okhttp3.Response;

/**
 * Slot for headers beyond the User-Agent and Cookie of CookieHeaderInterceptor. No further header
 * is defined for the flag service, so requests pass through unchanged.
 */
public class AdditionalHeaderInterceptor implements Interceptor {

    public AdditionalHeaderInterceptor() {
    }

    @Override
    public Response intercept(Chain chain) throws IOException {
        return chain.proceed(chain.request());
    }
}
