/*
 * Holds one process-wide Retrofit service for the RTC sign endpoint. getInstance creates the
 * singleton lazily with double-checked locking. init builds the service once, against the
 * production base URL unless the parameters mark a debug environment. Later init calls are
 * ignored, so the first call's environment stays for the life of the process.
 */
package com.cydetec.common.vr.rtc.net;

import android.content.Context;

import com.cydetec.common.vr.bean.RtcParam;
import com.cydetec.common.vr.rtc.net.api.ApiHost;
import com.cydetec.common.vr.rtc.net.response.SignResponse;

import okhttp3.FormBody;
import okhttp3.OkHttpClient;
import retrofit2.Retrofit;
import retrofit2.adapter.rxjava.RxJavaCallAdapterFactory;
import retrofit2.converter.gson.GsonConverterFactory;
import retrofit2.http.Body;
import retrofit2.http.Header;
import retrofit2.http.POST;
import rx.Observable;

/**
 * The RTC sign service at ApiHost. init builds the client once; later calls keep it.
 */
public class RtcNetManager {
    /**
     * volatile so the double-checked creation in getInstance publishes a fully built object.
     */
    private static volatile RtcNetManager instance;
    private ApiService apiService;

    public interface ApiService {
        /**
         * sign is RtcSignUtil.buildVoiceSign over the same form fields.
         */
        @POST("sdk/live/voice/sign.json")
        Observable<SignResponse> sign(@Header("X-Session-Id") String sessionId, @Header("X-App-Id") String appId,
                                      @Header("Authorization") String sign, @Body FormBody body);
    }

    private RtcNetManager() {
    }

    public static RtcNetManager getInstance() {
        if (instance == null) {
            synchronized (RtcNetManager.class) {
                if (instance == null) {
                    instance = new RtcNetManager();
                }
            }
        }
        return instance;
    }

    public synchronized void init(Context context, RtcParam param) {
        // Because init is synchronized, two threads cannot both build the service.
        if (apiService != null) {
            return;
        }
        // A null param counts as production.
        boolean prod = param == null || !param.isDebugEnv;
        // Responses are parsed with Gson and returned as RxJava Observables.
        apiService = new Retrofit.Builder()
                .baseUrl(ApiHost.getBaseUrl(prod))
                .client(new OkHttpClient.Builder().build())
                .addConverterFactory(GsonConverterFactory.create())
                .addCallAdapterFactory(RxJavaCallAdapterFactory.create())
                .build()
                .create(ApiService.class);
    }

    /**
     * Null until init has run.
     */
    public ApiService getApiService() {
        return apiService;
    }
}
