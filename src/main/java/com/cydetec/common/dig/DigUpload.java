/*
 * Sends tracking reports to a server through Retrofit and OkHttp. The constructor builds one
 * ServiceHolder, whose client and Retrofit service are reused by every call. postEvents gives the
 * params to the header interceptor, turns the items into an array of serialized strings with
 * DigPostSerializer, and posts each string as a form field, merging the server replies into one
 * stream. The request URL is read from the ServerConfig on each post.
 */
package com.cydetec.common.dig;

import android.support.annotation.NonNull;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.cydetec.common.dig.interceptor.HeaderInterceptor;
import com.cydetec.common.dig.interceptor.LogInterceptor;
import com.cydetec.httpservice.adapter.call.HttpCallAdapterFactory;
import com.cydetec.httpservice.adapter.rx.RxCallAdapterFactory;
import com.cydetec.httpservice.converter.JsonConverterFactory;
import com.cydetec.httpservice.logging.HttpLogInterceptor;

import java.lang.reflect.InvocationTargetException;
import java.util.List;

import okhttp3.Interceptor;
import okhttp3.OkHttpClient;

import retrofit2.Retrofit;
import retrofit2.http.Field;
import retrofit2.http.FormUrlEncoded;
import retrofit2.http.POST;
import retrofit2.http.Query;
import retrofit2.http.Url;

import rx.Observable;
import rx.functions.Func1;

/**
 * 将埋点数据上传到 Server 端的 upload request 的具体实现类
 */
class DigUpload {
    /**
     * 埋点上传 URL
     */
    private static final String DIG_BASE_URL = "https://dig.cydetec.com/";

    /**
     * Kept so that each post reads the current server URL from it.
     */
    private ServerConfig config;
    private ServiceHolder serviceHolder;

    /**
     * Gson
     */
    private static Gson sGson = new GsonBuilder()
            .enableComplexMapKeySerialization()
            .serializeNulls()
            .setPrettyPrinting()
            .create();

    DigUpload(@NonNull ServerConfig config, List<Interceptor> sharedInterceptors) {
        this.config = config;
        this.serviceHolder = new ServiceHolder(config, sharedInterceptors);
    }

    /**
     * 将 params 和 dataItems 序列化并上传
     *
     * @param params    公共参数
     * @param dataItems 多批不同的数据
     * @return 上传的结果
     */
    Observable<String> postEvents(final DigParams params, final List<DigPostItemData> dataItems) {
        // This runs when postEvents is called; the first map step below sets the same params again
        // once the returned Observable is subscribed.
        serviceHolder.interceptor.setDigParams(params);
        return Observable.just(params)
                // 将 params 记录到 interceptor 中
                .map(new Func1<DigParams, Void>() {
                    @Override
                    public Void call(DigParams params) {
                        serviceHolder.interceptor.setDigParams(params);
                        return null;
                    }
                })
                // items 序列化后，生成 digString
                .map(new Func1<Void, String[]>() {
                    @Override
                    public String[] call(Void unused) {
                        // The items are serialized with the params here, after subscription, into
                        // as many strings as serializeInBatches returns.
                        return DigPostSerializer.serializeInBatches(dataItems, params);
                    }
                })
                // 将digStrings 数组包装成 Observable
                .flatMap(new Func1<String[], Observable<String>>() {
                    @Override
                    public Observable<String> call(String[] digStrings) {
                        return Observable.from(digStrings);
                    }
                })
                // 利用 Retrofit 上传 digString
                .flatMap(new Func1<String, Observable<String>>() {
                    @Override
                    public Observable<String> call(String digString) {
                        // One POST per string, and an error from any of them ends the merged
                        // stream. The r value is the time in milliseconds at which this string
                        // reaches this step.
                        return serviceHolder.apiServices.postUploadEvent(config.getServerUrl(), digString, System.currentTimeMillis());
                    }
                });
    }

    /**
     * 内嵌的 ServiceHolder，仅用于数据上传
     */
    private class ServiceHolder {
        private DigApiServices apiServices;
        private HeaderInterceptor interceptor;

        ServiceHolder(@NonNull ServerConfig config, List<Interceptor> sharedInterceptors) {
            OkHttpClient.Builder builder = new OkHttpClient.Builder();
            // When config.isEnabled() is true, full request and response bodies are logged, and
            // the Stetho interceptor is added by reflection if its class is present; any
            // reflection failure is ignored, so the client still builds.
            if (config.isEnabled()) {
                builder.addInterceptor(HttpLogInterceptor.newInstance().setLevel(HttpLogInterceptor.Level.BODY));
                try {
                    Class<?> okhttp3StethoClass = Class.forName("com.facebook.stetho.okhttp3.StethoInterceptor");
                    Interceptor interceptor = (Interceptor) okhttp3StethoClass.getDeclaredConstructor().newInstance();
                    builder.addNetworkInterceptor(interceptor);
                } catch (ClassNotFoundException e) {
                    // Do nothing
                } catch (IllegalAccessException e) {
                    // Do nothing
                } catch (InstantiationException e) {
                    // Do nothing
                } catch (NoSuchMethodException e) {
                    // Do nothing
                } catch (InvocationTargetException e) {
                    // Do nothing
                }
            }
            // 添加外部自定义的通用拦截器
            if (sharedInterceptors != null) {
                // OkHttp calls application interceptors in the order they are added, so these
                // caller interceptors run before the built-in ones; null entries are skipped.
                for (Interceptor interceptor : sharedInterceptors) {
                    if (interceptor != null) {
                        builder.addInterceptor(interceptor);
                    }
                }
            }
            // 添加内置的拦截器
            interceptor = new HeaderInterceptor();
            builder.addInterceptor(new LogInterceptor()).addInterceptor(interceptor);

            // The base URL only resolves a relative serverUrl passed through @Url.
            this.apiServices = new Retrofit.Builder()
                    .addCallAdapterFactory(HttpCallAdapterFactory.create())
                    .addCallAdapterFactory(RxCallAdapterFactory.create())
                    .addConverterFactory(JsonConverterFactory.create(sGson))
                    .client(builder.build())
                    .baseUrl(DIG_BASE_URL)
                    .build()
                    .create(DigApiServices.class);
        }
    }

    /**
     * 埋点数据上传实现接口
     */
    interface DigApiServices {
        /**
         * 上传埋点事件
         *
         * @param serverUrl   Server 端部分 URL
         * @param data        待上传的事件序列化后的字符串
         * @param r           发送当前上传请求的时间，精度为毫秒
         */
        @FormUrlEncoded
        @POST
        Observable<String> postUploadEvent(@Url String serverUrl, @Field("d") String data, @Query("r") long r);
    }
}
