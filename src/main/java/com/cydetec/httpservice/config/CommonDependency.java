/*
 * Configuration contract read by HttpServiceFactory.create to build the OkHttp client and the
 * Retrofit builder. The factory skips null values except two: a null converter factory or a null
 * or empty adapter list makes create throw. The three timeouts are in milliseconds.
 */
package com.cydetec.httpservice.config;

import java.util.List;
import java.util.concurrent.Executor;

import okhttp3.Cache;
import okhttp3.Dispatcher;
import okhttp3.Interceptor;

import retrofit2.CallAdapter;
import retrofit2.Converter;

public interface CommonDependency {
    List<CallAdapter.Factory> callAdapterFactories();
    Executor callbackExecutor();
    List<Interceptor> getInterceptors();
    List<Interceptor> getNetworkInterceptors();
    Cache getCache();
    boolean isValidateEagerly();
    Converter.Factory getConverterFactory();

    Dispatcher getDispatcher();
    String getBaseUrl();
    boolean isLogEnabled();
    long getConnectTimeoutMillis();
    long getReadTimeoutMillis();
    long getWriteTimeoutMillis();
}
