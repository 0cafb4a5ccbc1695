/*
 * Lazily created singleton that builds Retrofit services over one OkHttp client. Construction sets
 * up the client with the request header interceptor and, in debug builds, body logging. It also
 * prepares a builder with a Gson converter and Rx and plain call adapters, both of which report
 * responses through parseResponse and checkErrno. init(serverType) must run before create, because
 * only init builds the Retrofit instance.
 */
package com.cydetec.common.vr.net;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.cydetec.common.vr.daikan.VrSdkManager;
import com.cydetec.common.vr.net.api.RequestHeaderInterceptor;
import com.cydetec.common.vr.net.api.ServerUrls;
import com.cydetec.common.vr.net.model.ApiResponse;
import com.cydetec.httpservice.adapter.call.HttpCallAdapterFactory;
import com.cydetec.httpservice.adapter.rx.RxCallAdapterFactory;
import com.cydetec.httpservice.converter.JsonConverterFactory;
import com.cydetec.httpservice.logging.HttpLogInterceptor;

import okhttp3.OkHttpClient;

import retrofit2.Response;
import retrofit2.Retrofit;

public class ApiClient {
    /**
     * Volatile so the double-checked locking in getInstance publishes a fully constructed client
     * to other threads.
     */
    private volatile static ApiClient instance;
    private Retrofit retrofit;

    /**
     * Handed to the plain call adapter factory; it passes the response body on only when the body
     * is an ApiResponse.
     */
    private final HttpCallAdapterFactory.ResponseListener callAdapterCallback = new HttpCallAdapterFactory.ResponseListener() {
        @Override
        public void onResponse(Response response) {
            ApiResponse apiResponse = parseResponse(response);
            checkErrno(apiResponse);
        }
    };

    /**
     * Same handling for responses delivered through the Rx call adapter.
     */
    private final RxCallAdapterFactory.ResponseListener rxCallAdapterCallback =
            new RxCallAdapterFactory.ResponseListener() {
                @Override
                public void onResponse(Response response) {
                    ApiResponse apiResponse = parseResponse(response);
                    checkErrno(apiResponse);
                }
            };
    private final HttpLogInterceptor logInterceptor = HttpLogInterceptor.newInstance().setLevel(HttpLogInterceptor.Level.BODY);
    private final RequestHeaderInterceptor commonParamsInterceptor = new RequestHeaderInterceptor();
    private final Retrofit.Builder retrofitBuilder;

    private ApiClient() {
        OkHttpClient.Builder okBuilder = new OkHttpClient.Builder();
        okBuilder.addInterceptor(commonParamsInterceptor);
        // The debug flag is read once, when the singleton is built, so changing it later does not
        // add or remove logging.
        if (VrSdkManager.sIsDebug) {
            okBuilder.addInterceptor(logInterceptor);
        }
        OkHttpClient okHttpClient = okBuilder.build();
        // serializeNulls writes null fields as JSON null, and complex map key serialization writes
        // maps with non-primitive keys as arrays of pairs.
        Gson gson = new GsonBuilder().enableComplexMapKeySerialization().serializeNulls().create();
        // Retrofit tries call adapter factories in the order they were added, so the Rx factory
        // gets first choice of each service method's return type.
        retrofitBuilder = new Retrofit.Builder().addConverterFactory(JsonConverterFactory.create(gson))
                .addCallAdapterFactory(RxCallAdapterFactory.create(rxCallAdapterCallback))
                .addCallAdapterFactory(HttpCallAdapterFactory.create(callAdapterCallback))
                .client(okHttpClient);
    }

    public static ApiClient getInstance() {
        if (instance == null) {
            synchronized (ApiClient.class) {
                if (instance == null) {
                    instance = new ApiClient();
                }
            }
        }
        return instance;
    }

    /**
     * Each call rebuilds from the shared builder with a new base URL; services created earlier
     * stay bound to the previous Retrofit instance.
     */
    public void init(int serverType) {
        retrofit = retrofitBuilder.baseUrl(ServerUrls.getBaseUrl(serverType)).build();
    }

    public <S> S create(Class<S> serviceClass) {
        return retrofit.create(serviceClass);
    }

    private void checkErrno(ApiResponse response) {
        if (response != null) {
            int errno = response.errno;
        }
    }

    /**
     * Returns null for a null response, a null body, or a body of any type other than ApiResponse.
     */
    private ApiResponse parseResponse(Response response) {
        if (response != null && response.body() != null) {
            if (response.body() instanceof ApiResponse) {
                return (ApiResponse) response.body();
            }
        }
        return null;
    }
}
