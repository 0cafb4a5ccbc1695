/*
 * Calls a gateway endpoint that maps a report's identifiers to a feedback URL and passes that URL
 * to a callback. The constructor stores the config and builds the Retrofit service in static
 * fields, so the most recently constructed instance decides the config, host and service for all
 * instances. The constructor must run before fetchReportInfo. fetchReportInfo puts the request's
 * fields into a query map, signs them with the config's access key pair, and enqueues an
 * asynchronous GET whose result is only logged unless it carries data.
 */
package com.ke.non_fatal_error;

import android.support.annotation.NonNull;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.ke.httpserver.gateway.LJGatewayAuthUtils;
import com.ke.httpserver.gateway.LJGatewayConfigApi;
import com.ke.httpserver.gateway.LJGatewayConstants;
import com.ke.non_fatal_error.model.IdTransUrlRequestInfo;
import com.ke.non_fatal_error.model.IdTransUrlResultInfo;
import com.cydetec.common.utils.image.Logger;
import com.cydetec.httpservice.converter.JsonConverterFactory;
import com.cydetec.httpservice.logging.HttpLogInterceptor;

import java.util.HashMap;
import java.util.concurrent.TimeUnit;

import okhttp3.Interceptor;
import okhttp3.OkHttpClient;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;
import retrofit2.Retrofit;
import retrofit2.http.GET;
import retrofit2.http.Header;
import retrofit2.http.Headers;
import retrofit2.http.QueryMap;

public class LJGatewayApi {

    private static final String TRANS_URL_API = "netstat/neteye/feedback/FeedbackUrl";


    private static LJNonFatalErrorApiServices mCurrentApi;
    private static LJGatewayConfigApi mConfig;

    /**
     * Shared by all instances; nulls are written out as JSON null, and output is pretty-printed.
     */
    private static Gson sGson = new GsonBuilder().enableComplexMapKeySerialization()
                                                 .serializeNulls().setPrettyPrinting().create();
    public LJGatewayApi(@NonNull LJGatewayConfigApi config) {
        mConfig = config;
        // Read, connect and write each time out after 15 seconds.
        OkHttpClient.Builder httpClientBuilder = new OkHttpClient.Builder()
                .readTimeout(15000L, TimeUnit.MILLISECONDS)
                .connectTimeout(15000L, TimeUnit.MILLISECONDS)
                .writeTimeout(15000L, TimeUnit.MILLISECONDS);
        // Debug mode logs full request and response bodies and also selects the debug base URL and
        // host.
        if (config.isDebug()) {
            Interceptor logging = HttpLogInterceptor.newInstance().setLevel(HttpLogInterceptor.Level.BODY);
            httpClientBuilder.addInterceptor(logging);
        }
        try {

            Retrofit retrofit = new Retrofit.Builder()
                    .addConverterFactory(JsonConverterFactory.create(sGson))
                    .client(httpClientBuilder.build())
                    .baseUrl(LJGatewayConstants.getBaseUri(config.isDebug()))
                    .build();
            // If building fails, the error is only logged and the service field keeps its earlier
            // value.
            mCurrentApi = retrofit.create(LJNonFatalErrorApiServices.class);
        } catch (Throwable t) {
            Logger.i("Crashly-NonfatalError: ","LJGatewayApi init exception:" + t.toString());
        }
    }

    public void fetchReportInfo(IdTransUrlRequestInfo requestInfo, final IDTransUrlCallBack callBack) {
        HashMap<String, String > params = new HashMap<>();
        params.put("platform", requestInfo.getPlatform());
        params.put("identifier", requestInfo.getIdentifier());
        params.put("error_id", requestInfo.getError_id());
        // String concatenation turns the time into text, since every query value is a String.
        params.put("excp_time", requestInfo.getExcp_time() + "");

        // The signature covers the method, path, host and this same params map, which is then sent
        // as the query, so the map must not change between signing and sending.
        String authorization = LJGatewayAuthUtils.createAuthorizationStr(mConfig.getAccessKeyId(),
                mConfig.getAccessKeySecret(),
                "GET",
                TRANS_URL_API,
                LJGatewayConstants.getHost(mConfig.isDebug()),
                params);

        mCurrentApi.getFeedbackUrl(authorization, params).enqueue(new Callback<IdTransUrlResultInfo>() {
            @Override
            public void onResponse(Call<IdTransUrlResultInfo> call, Response<IdTransUrlResultInfo> response) {
                // onUrlResponse is called only when the body and its data are present; other
                // responses and failures are only logged, so the callback may never run.
                if (response != null){
                    if (response.body() != null && response.body().getData() != null){
                        callBack.onUrlResponse(response.body().getData().Url);
                    } else {
                        Logger.i("Crashly-NonfatalError: ","LJGatewayApi fetchReportInfo request Exception");
                    }
                } else {
                    Logger.i("Crashly-NonfatalError: ","LJGatewayApi fetchReportInfo return null");
                }
            }

            @Override
            public void onFailure(Call<IdTransUrlResultInfo> call, Throwable t) {
                Logger.i("Crashly-NonfatalError: ","LJGatewayApi fetchReportInfo Exception:  " + t.toString());
            }
        });
    }

    interface LJNonFatalErrorApiServices {
        @Headers("Content-Type: application/json")
        @GET(TRANS_URL_API)
        Call<IdTransUrlResultInfo> getFeedbackUrl(@Header("Authorization") String authorization,
                                                  @QueryMap HashMap<String, String > queryMap);
    }
}
