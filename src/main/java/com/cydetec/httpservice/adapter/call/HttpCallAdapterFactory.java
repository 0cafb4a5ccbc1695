/*
 * Retrofit asks get for every service method, and only an HttpCall<Foo> return type gets an
 * adapter. Its responseType, Foo, picks the body converter. adapt wraps the Retrofit Call so that
 * each execute runs a clone synchronously on the caller's thread, hands the Response to the
 * factory's listener and returns it.
 */
package com.cydetec.httpservice.adapter.call;

import java.io.IOException;
import java.lang.annotation.Annotation;
import java.lang.reflect.ParameterizedType;
import java.lang.reflect.Type;

import retrofit2.Call;
import retrofit2.CallAdapter;
import retrofit2.Response;
import retrofit2.Retrofit;

/**
 * Adapts service methods that return HttpCall&lt;T&gt;. Each execute runs a fresh copy of the
 * Retrofit call, and the optional listener sees every response, successful or not.
 */
public final class HttpCallAdapterFactory extends CallAdapter.Factory {

    public interface ResponseListener {
        void onResponse(Response response);
    }

    private final ResponseListener listener;

    private HttpCallAdapterFactory(ResponseListener listener) {
        this.listener = listener;
    }

    public static HttpCallAdapterFactory create() {
        return new HttpCallAdapterFactory(null);
    }

    public static HttpCallAdapterFactory create(ResponseListener listener) {
        return new HttpCallAdapterFactory(listener);
    }

    @Override
    public CallAdapter<?> get(Type returnType, Annotation[] annotations, Retrofit retrofit) {
        // Returning null lets Retrofit try the next adapter factory for this method.
        if (getRawType(returnType) != HttpCall.class) {
            return null;
        }
        // A raw HttpCall names no body type, so there would be nothing to convert to.
        if (!(returnType instanceof ParameterizedType)) {
            throw new IllegalStateException("HttpCall return type must be parameterized as HttpCall<Foo>");
        }
        final Type responseType = getParameterUpperBound(0, (ParameterizedType) returnType);
        return new CallAdapter<HttpCall<?>>() {
            @Override
            public Type responseType() {
                return responseType;
            }

            @Override
            public <R> HttpCall<?> adapt(final Call<R> call) {
                return new HttpCall<R>() {
                    @Override
                    public Response<R> execute() throws IOException {
                        // A Retrofit Call runs only once, so executing the shared call directly
                        // would fail on the second execute; the clone makes each execute a new
                        // request.
                        Response<R> response = call.clone().execute();
                        // An IOException from execute skips the listener, so it only sees
                        // responses that actually arrived.
                        if (listener != null) {
                            listener.onResponse(response);
                        }
                        return response;
                    }
                };
            }
        };
    }
}
