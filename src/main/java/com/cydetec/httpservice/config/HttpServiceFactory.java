/*
 * Builds an OkHttp client builder and a Retrofit builder from a CommonDependency and returns both
 * in a ClientComponents holder. create applies logging, timeouts, cache, interceptors and
 * dispatcher to the client. It then adds call adapters, the converter, eager validation, the
 * callback executor and the base URL to Retrofit, and attaches the built client. createService
 * turns that builder into a service proxy, reusing a passed Retrofit when its base URL matches.
 */
package com.cydetec.httpservice.config;

import android.text.TextUtils;

import com.cydetec.httpservice.HttpServiceLog;

import java.util.List;
import java.util.concurrent.TimeUnit;

import okhttp3.HttpUrl;
import okhttp3.Interceptor;
import okhttp3.OkHttpClient;

import retrofit2.CallAdapter;
import retrofit2.Retrofit;

public class HttpServiceFactory {
    private static OkHttpClient.Builder clientBuilder;
    private static Retrofit.Builder retrofitBuilder;
    private static Retrofit retrofit;

    /**
     * Throws IllegalArgumentException if the dependency is null, its converter factory is null, or
     * its call adapter list is null or empty; other missing settings are skipped.
     */
    public static ClientComponents create(CommonDependency commonDependency) {
        if (commonDependency == null) {
            throw new IllegalArgumentException("param commonDependency is null");
        }
        HttpServiceLog.setLogEnabled(commonDependency.isLogEnabled());
        OkHttpClient.Builder clientBuilder = new OkHttpClient.Builder();
        clientBuilder.connectTimeout(commonDependency.getConnectTimeoutMillis(), TimeUnit.MILLISECONDS);
        clientBuilder.readTimeout(commonDependency.getReadTimeoutMillis(), TimeUnit.MILLISECONDS);
        clientBuilder.writeTimeout(commonDependency.getWriteTimeoutMillis(), TimeUnit.MILLISECONDS);
        if (commonDependency.getCache() != null) {
            clientBuilder.cache(commonDependency.getCache());
        }
        // Application interceptors are added before network interceptors; each list keeps its own
        // order and null entries are skipped.
        addInterceptors(clientBuilder, commonDependency);
        addNetworkInterceptors(clientBuilder, commonDependency);
        if (commonDependency.getDispatcher() != null) {
            clientBuilder.dispatcher(commonDependency.getDispatcher());
        }
        Retrofit.Builder retrofitBuilder = new Retrofit.Builder();
        addCallAdapterFactories(retrofitBuilder, commonDependency);
        if (commonDependency.getConverterFactory() != null) {
            retrofitBuilder.addConverterFactory(commonDependency.getConverterFactory());
        }else {
            throw new IllegalArgumentException("CommonDependency.converterFactory() is null or size is 0.");
        }
        retrofitBuilder.validateEagerly(commonDependency.isValidateEagerly());
        if (commonDependency.callbackExecutor() != null) {
            retrofitBuilder.callbackExecutor(commonDependency.callbackExecutor());
        }
        // TextUtils.isEmpty treats both null and "" as absent, leaving the base URL unset so
        // createService must provide one.
        if (!TextUtils.isEmpty(commonDependency.getBaseUrl())) {
            retrofitBuilder.baseUrl(commonDependency.getBaseUrl());
        }

        // The client is built at this point and attached to the Retrofit builder, so later changes
        // to the returned clientBuilder do not affect that client.
        retrofitBuilder = retrofitBuilder.client(clientBuilder.build());
        ClientComponents components = new ClientComponents();
        components.clientBuilder = clientBuilder;
        components.retrofitBuilder = retrofitBuilder;
        return components;
    }


    private static void addCallAdapterFactories(Retrofit.Builder retrofitBuilder, CommonDependency commonDependency) {
        // A list whose entries are all null passes this check but adds no factory.
        if (retrofitBuilder == null || commonDependency.callAdapterFactories() == null || commonDependency.callAdapterFactories().size() <= 0) {
            throw new IllegalArgumentException("CommonDependency.callAdapterFactories() is null or size is 0.");
        }
        List<CallAdapter.Factory> factories = commonDependency.callAdapterFactories();
        for (CallAdapter.Factory f :
                factories) {
            if (f != null) {
                retrofitBuilder.addCallAdapterFactory(f);
            }
        }

    }

    private static void addNetworkInterceptors(OkHttpClient.Builder clientBuilder, CommonDependency commonDependency) {
        // Unlike call adapters, missing or empty network interceptors are not an error; the method
        // just returns.
        if (clientBuilder == null || commonDependency.getNetworkInterceptors() == null || commonDependency.getNetworkInterceptors().size() <= 0) {
            return;
        }
        List<Interceptor> networkInterceptors = commonDependency.getNetworkInterceptors();
        for (Interceptor i :
                networkInterceptors) {
            if (i != null) {
                clientBuilder.addNetworkInterceptor(i);
            }
        }

    }

    private static void addInterceptors(OkHttpClient.Builder clientBuilder, CommonDependency commonDependency) {
        if (clientBuilder == null || commonDependency.getInterceptors() == null || commonDependency.getInterceptors().size() <= 0) {
            return;
        }
        List<Interceptor> interceptors = commonDependency.getInterceptors();

        for (Interceptor i :
                interceptors) {
            if (i != null) {
                clientBuilder.addInterceptor(i);
            }
        }
    }

    /**
     * Requires a builder from create. The URL check parses baseUrl with HttpUrl, so a URL written
     * without a trailing slash still matches a Retrofit whose base URL string has one. On a
     * mismatch or a null retrofit, it sets baseUrl on the shared builder and builds a new
     * Retrofit.
     */
    public static <S> S createService(Retrofit retrofit, Retrofit.Builder retrofitBuilder, Class<S> clazz,
                                      String baseUrl) {
        if (retrofitBuilder == null) {
            throw new IllegalArgumentException("Please invoke CommonHttpService.init() first.");
        }
        // The reassignment changes only the local parameter, and this method keeps no cache, so
        // callers who want reuse must hold onto a Retrofit themselves and pass it back.
        retrofit = retrofit != null && HttpUrl.parse(baseUrl).toString().equals(retrofit.baseUrl().toString()) ?
                retrofit : retrofitBuilder.baseUrl(baseUrl).build();

        return retrofit.create(clazz);
    }


    /**
     * Mutable holder pairing the client builder with the Retrofit builder that already carries a
     * client built from it.
     */
    public static class ClientComponents{
        public OkHttpClient.Builder clientBuilder;
        public Retrofit.Builder retrofitBuilder;
    }
}
