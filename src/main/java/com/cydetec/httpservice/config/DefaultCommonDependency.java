/*
 * Base configuration with defaults. It supplies the call adapter list and a Gson converter,
 * 15-second timeouts, and eager validation off. Every other optional setting returns null, which
 * the factory treats as not set. The class is abstract and leaves isLogEnabled to subclasses.
 */
package com.cydetec.httpservice.config;

import com.cydetec.httpservice.adapter.call.HttpCallAdapterFactory;
import com.cydetec.httpservice.adapter.rx.RxCallAdapterFactory;
import com.cydetec.httpservice.converter.JsonConverterFactory;
import com.google.gson.Gson;

import java.util.Arrays;
import java.util.List;
import java.util.concurrent.Executor;

import okhttp3.Cache;
import okhttp3.Dispatcher;
import okhttp3.Interceptor;

import retrofit2.CallAdapter;
import retrofit2.Converter;

public abstract class DefaultCommonDependency implements CommonDependency {

    @Override
    public List<CallAdapter.Factory> callAdapterFactories() {
        // A new list is built on each call. HttpCallAdapterFactory is listed first, so Retrofit,
        // which takes the first factory returning an adapter, tries it before the Rx one.
        return Arrays.asList(new CallAdapter.Factory[]{HttpCallAdapterFactory.create(),
                RxCallAdapterFactory.create()});
    }

    @Override
    public Converter.Factory getConverterFactory() {
        // Each call creates a new Gson and factory; HttpServiceFactory.create calls this twice, so
        // the instance it registers is the second one.
        return JsonConverterFactory.create(new Gson());
    }

    @Override
    public Executor callbackExecutor() {
        // Null leaves Retrofit's own default callback executor in place.
        return null;
    }

    @Override
    public List<Interceptor> getInterceptors() {
        return null;
    }

    @Override
    public List<Interceptor> getNetworkInterceptors() {
        return null;
    }

    @Override
    public Cache getCache() {
        return null;
    }

    @Override
    public boolean isValidateEagerly() {
        return false;
    }

    @Override
    public Dispatcher getDispatcher() {
        return null;
    }

    @Override
    public String getBaseUrl() {
        // Null leaves the base URL unset on the builder, so it must later be supplied through
        // HttpServiceFactory.createService.
        return null;
    }

    @Override
    public long getConnectTimeoutMillis() {
        // Each of the three timeouts defaults to 15000 ms, that is 15 seconds.
        return 15000;
    }

    @Override
    public long getReadTimeoutMillis() {
        return 15000;
    }

    @Override
    public long getWriteTimeoutMillis() {
        return 15000;
    }
}
