/*
 * Sends an upload bean to a caller-given URL as a form POST, either as an Rx Observable or as a
 * blocking call that returns the Retrofit Response. Both paths first parse the bean's listJson
 * text into its list field, then serialize the whole bean with Gson. The JSON goes out as form
 * field d, with the current time in milliseconds as query parameter r. The inner RequestApi builds
 * the OkHttp client and Retrofit proxy once per service instance, and both methods share that
 * proxy.
 */
package com.ke.httpserver.upload;

import android.text.TextUtils;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.google.gson.JsonParser;
import com.ke.httpserver.LJQTools;
import com.ke.httpserver.bean.LJQDigNetBean;
import com.ke.httpserver.interceptor.LJQGzipRequestInterceptor;
import com.cydetec.httpservice.adapter.call.HttpCall;
import com.cydetec.httpservice.adapter.call.HttpCallAdapterFactory;
import com.cydetec.httpservice.adapter.rx.RxCallAdapterFactory;
import com.cydetec.httpservice.converter.JsonConverterFactory;
import com.cydetec.httpservice.logging.HttpLogInterceptor;

import java.io.IOException;
import java.util.List;

import okhttp3.Interceptor;
import okhttp3.OkHttpClient;

import retrofit2.Response;
import retrofit2.Retrofit;
import retrofit2.http.Field;
import retrofit2.http.FormUrlEncoded;
import retrofit2.http.POST;
import retrofit2.http.Query;
import retrofit2.http.Url;

import rx.Observable;
import rx.functions.Func1;

public class LJQApiService{
    private static final String DIG_BASE_URL = "http://dig.app.example/";

    /**
     * Used only by the converter factory; request bodies are serialized with a plain new Gson(),
     * so they are not pretty-printed.
     */
    private static Gson sGson = new GsonBuilder()
            .enableComplexMapKeySerialization()
            .setPrettyPrinting()
            .create();

    private RequestApi mRequestApi;

    LJQApiService(List<Interceptor> interceptors){
        mRequestApi = new RequestApi(interceptors);
    }

    /**
     * Returns null, not an empty Observable, for an empty URL or a null bean. The steps inside
     * flatMap run only on subscription, so a listJson parse failure reaches the subscriber as an
     * error instead of being thrown here.
     */
    Observable<String> postUploadEvent(final String url, final LJQDigNetBean infoBean) {
        if (TextUtils.isEmpty(url) || infoBean == null){
            return null;
        }
        if (LJQTools.isOpenLog()) {
            LJQTools.i("postUploadEvent>>" + infoBean.toString());
        }
        return Observable.just(infoBean).flatMap(new Func1<LJQDigNetBean, Observable<String>>() {
            @Override
            public Observable<String> call(LJQDigNetBean digNetBean) {
                // This mutates the caller's bean, filling list so that the serialized body carries
                // the entries as a JSON array.
                digNetBean.list = new JsonParser().parse(digNetBean.listJson).getAsJsonArray();
                String json = new Gson().toJson(digNetBean);
                return Observable.just(json);
            }
        }).flatMap(new Func1<String, Observable<String>>() {
            @Override
            public Observable<String> call(String json) {
                return mRequestApi.mApi.postUploadEvent(url, json, System.currentTimeMillis());
            }
        });
    }


    /**
     * Blocks the calling thread. Returns null in five cases: an empty URL, a null bean,
     * unparseable listJson, a Gson failure, or an IOException during the call. Any response the
     * server sends is returned as is, whatever its status code.
     */
    Response<String> syncPostUploadEvent(final String url, final LJQDigNetBean infoBean){
        if (TextUtils.isEmpty(url) || infoBean == null){
            return null;
        }

        try {
            infoBean.list = new JsonParser().parse(infoBean.listJson).getAsJsonArray();
        } catch (Throwable e) {
            LJQTools.w("syncPostUploadEvent>>Jsonparser exception:" + e.toString());
            return null;
        }

        // Stays empty if Gson throws, and the empty check below then turns that into a null
        // return.
        String json = "";
        try {
            json = new Gson().toJson(infoBean);
        } catch (Throwable e) {
            LJQTools.w("syncPostUploadEvent>>gson exception:"+e.toString());
        }

        if (TextUtils.isEmpty(json)){
            return null;
        }
        HttpCall<String> call = mRequestApi.mApi.syncPostUploadEvent(url, json, System.currentTimeMillis());

        Response<String> response = null;
        try {
            response = call.execute();
        } catch (IOException e) {
            LJQTools.w("syncPostUploadEvent>>execute exception:" + e.toString());
            e.printStackTrace();
        }
        return response;
    }
    /**
     * Both methods send the same form request and differ only in their return type, which the call
     * adapter factories registered in RequestApi map to a blocking HttpCall or an Observable.
     */
    interface LJQApiServices {
        @FormUrlEncoded
        @POST
        Observable<String> postUploadEvent(@Url String url, @Field("d") String data, @Query("r") long timeStamp);

        @FormUrlEncoded
        @POST
        HttpCall<String> syncPostUploadEvent(@Url String url, @Field("d") String data, @Query("r") long timeStamp);
    }

    /**
     * Builds the Retrofit service with the given interceptors.
     */
    private class RequestApi {
        private LJQApiServices mApi;

        RequestApi(List<Interceptor> interceptors) {
            OkHttpClient.Builder builder = new OkHttpClient.Builder();
            if (LJQTools.isOpenLog()) {
                // With logging on, this interceptor is added first, so it sees each request before
                // the caller's interceptors and the gzip interceptor handle it.
                builder.addInterceptor(HttpLogInterceptor.newInstance().setLevel(HttpLogInterceptor.Level.BODY));
            }
            if (interceptors != null) {
                for (Interceptor interceptor : interceptors) {
                    // Null entries in the caller's list are skipped rather than handed to OkHttp.
                    if (interceptor != null) {
                        builder.addInterceptor(interceptor);
                    }
                }
            }
            // gzip the request body
            builder.addInterceptor(new LJQGzipRequestInterceptor());

            // Registering both call adapter factories lets one interface declare HttpCall and
            // Observable methods side by side.
            Retrofit retrofit = new Retrofit.Builder()
                    .addCallAdapterFactory(HttpCallAdapterFactory.create())
                    .addCallAdapterFactory(RxCallAdapterFactory.create())
                    .addConverterFactory(JsonConverterFactory.create(sGson))
                    .client(builder.build())
                    .baseUrl(DIG_BASE_URL)
                    .build();

            mApi = retrofit.create(LJQApiServices.class);
        }
    }
}
