/*
 * Fetches experiment flags from the flag server with Retrofit and RxJava and caches them in
 * SharedPreferences together with an expiry time in epoch milliseconds. init builds the HTTP
 * service from a shared OkHttp builder; fetchFlags decides by the stored expiry whether to call
 * the server, and fetchFlagsDirectly allows one request at a time and on success writes the flags
 * JSON and a new expiry. getFlags and getCachedFlags both parse that stored JSON into a string
 * map, and every fetch outcome is reported to the optional callback as the cached map. All state
 * is static and shared by the whole process.
 */
package com.cydetec.common.abtest.internal;

import android.content.Context;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.text.TextUtils;
import android.util.Log;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.google.gson.reflect.TypeToken;
import com.cydetec.common.abtest.ABTestCallback;
import com.cydetec.common.abtest.DefaultConfig;
import com.cydetec.common.abtest.intercept.AdditionalHeaderInterceptor;
import com.cydetec.common.abtest.intercept.CookieHeaderInterceptor;
import com.cydetec.httpservice.adapter.call.HttpCallAdapterFactory;
import com.cydetec.httpservice.adapter.rx.RxCallAdapterFactory;
import com.cydetec.httpservice.converter.JsonConverterFactory;
import com.cydetec.httpservice.logging.HttpLogInterceptor;

import java.util.Collections;
import java.util.HashMap;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.atomic.AtomicBoolean;

import okhttp3.Interceptor;
import okhttp3.OkHttpClient;

import retrofit2.Retrofit;
import retrofit2.http.GET;
import retrofit2.http.QueryMap;

import rx.Observable;
import rx.SingleSubscriber;
import rx.android.schedulers.AndroidSchedulers;
import rx.schedulers.Schedulers;

public class ABTestApi {
    private static final String TAG = "ABTestApi";
    /**
     * getBaseUrl picks the preview host when config.isDebug() is true and the production host
     * otherwise.
     */
    private static final String PREVIEW_BASE_URL = "http://preview-ab.abtest.example/";
    private static final String PRODUCTION_BASE_URL = "https://ab.abtest.example/";
    
    private static final String PREFS_NAME = "abtest_preferences";
    private static final String KEY_FLAGS = "flags";
    /**
     * Stored as an absolute time in milliseconds; a missing value reads as 0, which counts as
     * expired, and a forced fetch writes 0 on purpose.
     */
    private static final String EXPIRE_KEY = "expire";
    
    /**
     * Query parameter names that buildParams sends with each request.
     */
    private static final String UUID_KEY = "uuid";
    private static final String UCID_KEY = "ucid";
    private static final String UDID_KEY = "udid";
    private static final String DEVICE_ID_KEY = "cydetec_device_id";
    private static final String PHONE = "phone";
    private static final String CITY_CODE_KEY = "city_code";
    private static final String BUSINESS_KEY = "business";
    private static final String CLIENT_KEY = "client";
    private static final String APP_VERSION_KEY = "app_version";
    private static final String DEVICE_BRAND_KEY = "device_brand";
    private static final String OS_KEY = "os";
    private static final String BROWSER_KEY = "browser";
    private static final String LOGIN_KEY = "login";
    private static final String EXP_KEY_KEY = "exp_key";
    private static final String ALLOW_USER_PARAM_KEY = "allow_user_param";
    
    /**
     * Replaced by init and by addInterceptor; fetchFlagsDirectly always uses the latest one.
     */
    private static ABTestApiServices apiServices;
    private static DefaultConfig config;
    private static Context appContext;


    /**
     * encoded = true makes Retrofit put the parameter values into the URL as given, without
     * encoding them again.
     */
    interface ABTestApiServices {
        @GET("sample/v2/flags")
        Observable<FlagsResponse> getFlags(@QueryMap(encoded = true) Map<String, Object> params);
    }
    
    /**
     * OkHttp 客户端构建器，自定义拦截器追加于此
     */
    private static OkHttpClient.Builder clientBuilder = new OkHttpClient.Builder();
    /**
     * Built once with the call adapters and the Gson converter; init and addInterceptor set its
     * client and base URL again, each call replacing the previous ones.
     */
    private static Retrofit.Builder retrofitBuilder;
    private static ABTestCallback callback;
    /**
     * True while a request is in flight; each exit path of fetchFlagsDirectly sets it back to
     * false so the next fetch can start.
     */
    private static AtomicBoolean requesting = new AtomicBoolean(false);
    /**
     * Also serializes the flags for storage and turns non-string flag values into text; nulls are
     * kept and output is pretty-printed.
     */
    private static Gson sGson = new GsonBuilder()
            .enableComplexMapKeySerialization()
            .serializeNulls()
            .setPrettyPrinting()
            .create();
    
    static {
        retrofitBuilder = new Retrofit.Builder()
                .addCallAdapterFactory(RxCallAdapterFactory.create())
                .addCallAdapterFactory(HttpCallAdapterFactory.create())
                .addConverterFactory(JsonConverterFactory.create(sGson));
                
    }
    
    /**
     * Adds HTTP logging in debug mode, then the cookie and extra-header interceptors, to the
     * shared client builder; OkHttp runs interceptors in the order they were added. The service is
     * created last so it uses that client and the base URL matching isDebug.
     */
    public static void init(@NonNull Context context, @NonNull DefaultConfig config) {
        ABTestApi.appContext = context;
        ABTestApi.config = config;
        if (config.isDebug()) {
            clientBuilder.addInterceptor(HttpLogInterceptor.newInstance().setLevel(HttpLogInterceptor.Level.HEADERS));
        }
        clientBuilder.addInterceptor(new CookieHeaderInterceptor())
                
                .addInterceptor(new AdditionalHeaderInterceptor());
        
        apiServices = retrofitBuilder.client(clientBuilder.build())
                .baseUrl(getBaseUrl(config.isDebug()))
                .validateEagerly(true)
                .build()
                .create(ABTestApiServices.class);
    }
    
    /**
     * Appends to the same builder, so the interceptors from init and earlier calls stay, then
     * rebuilds client and service so requests started after this call use it; a null interceptor
     * is ignored. It reads config.isDebug for the base URL, so config must already be set by init.
     */
    public static void addInterceptor(@NonNull Interceptor interceptor) {
        if (interceptor != null) {
            clientBuilder.addInterceptor(interceptor);
            apiServices = retrofitBuilder.client(clientBuilder.build())
                    .baseUrl(getBaseUrl(config.isDebug()))
                    .validateEagerly(true)
                    .build()
                    .create(ABTestApiServices.class);
        }
    }
    
    public static void setCallback(@Nullable ABTestCallback callback) {
        ABTestApi.callback = callback;
    }
    
    /**
     * Example: with force false and a stored expiry of 2,800,000 ms, a call at 2,000,000 ms only
     * delivers cached flags while one at 3,000,000 ms requests. force writes 0 first, so now < 0
     * fails and a request follows unless one is already running.
     */
    public static void fetchFlags(boolean force) {
        Log.i(TAG, "fetchABTestFlags>>force:" + force);
        if (force) {
            PrefsHelper.putLong(appContext, EXPIRE_KEY, 0, PREFS_NAME);
        }
        long prevExpire = PrefsHelper.getLong(appContext, EXPIRE_KEY, 0, PREFS_NAME);
        if (System.currentTimeMillis() < prevExpire) {
            // Here the callback runs on the calling thread, whereas results of a network request
            // arrive on the main thread.
            if (callback != null) {
                callback.onResult(getCachedFlags());
            }
            return;
        }
        
        fetchFlagsDirectly();
    }
    
    private static void fetchFlagsDirectly() {
        // A second caller returns without any callback and depends on the running request's
        // result.
        if (!requesting.compareAndSet(false, true)) {
            Log.d(TAG, "fetchABTestFlagsDirectly>>is requesting ,please wait!");
            return;
        }
        Map<String, Object> params = buildParams();
        try {
            // The call runs on the io scheduler and results are delivered on the Android main
            // thread, so handleFlags and the callback run there.
            apiServices.getFlags(params)
                    .toSingle()
                    .subscribeOn(Schedulers.io())
                    .observeOn(AndroidSchedulers.mainThread())
                    .subscribe(new SingleSubscriber<FlagsResponse>() {
                        @Override
                        public void onSuccess(FlagsResponse value) {
                            handleFlags(value);
                        }
                        
                        @Override
                        public void onError(Throwable error) {
                            requesting.set(false);
                            Log.d(TAG, "onError: " + error.getMessage());
                            if (callback != null) {
                                callback.onResult(getCachedFlags());
                            }
                        }
                        
                        void handleFlags(FlagsResponse flagsResponse) {
                            // A null response leaves the stored flags and expiry untouched.
                            if (flagsResponse == null) {
                                requesting.set(false);
                                if (callback != null) {
                                    callback.onResult(getCachedFlags());
                                }
                                return;
                            }
                            try {
                                // A non-zero code leaves cache and expiry as they were, so an
                                // already expired cache makes the next getFlags call start another
                                // fetch.
                                if (flagsResponse.code != 0) {
                                    Log.d(TAG,
                                            "value code=" + flagsResponse.code + " message=" + flagsResponse.message);
                                    if (callback != null) {
                                        callback.onResult(getCachedFlags());
                                    }
                                } else {
                                    // Flags are kept as Gson JSON text and parsed again on every
                                    // read.
                                    String jsonContent = sGson.toJson(flagsResponse.flags);
                                    Log.d(TAG,
                                            "value code=" + flagsResponse.code + " flag=" + jsonContent);
                                    int expireSeconds = getExpireSeconds();
                                    // Example: at 1,000,000 ms with the default 1800 s the new
                                    // expiry is 1,000,000 + 1,800,000 = 2,800,000; the long
                                    // literal makes the product a long, so large expire values do
                                    // not overflow int.
                                    long expire = System.currentTimeMillis() + expireSeconds * 1000L;
                                    // Flags are committed before the expiry, and both writes
                                    // finish before the callback reads the cache, so it sees the
                                    // new values.
                                    PrefsHelper.putString(appContext, KEY_FLAGS, jsonContent, PREFS_NAME);
                                    PrefsHelper.putLong(appContext, EXPIRE_KEY, expire, PREFS_NAME);
                                    if (callback != null) {
                                        callback.onResult(getCachedFlags());
                                    }
                                }
                            } finally {
                                // finally clears the flag even if the callback throws.
                                requesting.set(false);
                            }
                        }
                    });
        } catch (Throwable th) {
            // Catches exceptions thrown synchronously while building or subscribing to the call,
            // before any asynchronous result exists.
            requesting.set(false);
            Log.w(TAG, "exception: " + th.getMessage());
            if (callback != null) {
                callback.onResult(getCachedFlags());
            }
        }
    }
    
    /**
     * A missing config or a negative value gives 0, which makes the new expiry equal to the fetch
     * time, so the flags count as expired almost at once.
     */
    private static int getExpireSeconds() {
        if (config == null) {
            return 0;
        }
        int expire = config.getExpire();
        if (expire < 0) {
            expire = 0;
        }
        return expire;
    }
    
    /**
     * String values go in only when non-empty, while login and allow_user_param are always sent.
     * With DefaultConfig defaults this yields client=app, os=android, device_brand, login=false
     * and allow_user_param=true, plus whatever a subclass supplies.
     */
    private static Map<String, Object> buildParams() {
        Map<String, Object> params = new HashMap<>();
        
        if (config != null) {
            addStringParam(UUID_KEY, config.getUuid(), params);
            addStringParam(UCID_KEY, config.getUcid(), params);
            addStringParam(UDID_KEY, config.getUdid(), params);
            addStringParam(DEVICE_ID_KEY, config.getDeviceId(), params);
            addStringParam(PHONE, config.getPhone(), params);
            addStringParam(CITY_CODE_KEY, config.getCityCode(), params);
            addStringParam(BUSINESS_KEY, config.getBusiness(), params);
            addStringParam(CLIENT_KEY, config.getClient(), params);
            addStringParam(APP_VERSION_KEY, config.getAppVersion(), params);
            addStringParam(DEVICE_BRAND_KEY, config.getDeviceBrand(), params);
            addStringParam(OS_KEY, config.getOs(), params);
            addStringParam(BROWSER_KEY, config.getBrowser(), params);
            addBooleanParam(LOGIN_KEY, config.isLogin(), params);
            addStringParam(EXP_KEY_KEY, config.getExpKey(), params);
            addBooleanParam(ALLOW_USER_PARAM_KEY, config.allowUserParam(), params);
        }
        return params;
    }
    
    private static void addStringParam(String key, String value, Map<String, Object> params) {
        if(!TextUtils.isEmpty(value)) {
            params.put(key, value);
        }
    }
    
    private static void addBooleanParam(String key, boolean value, Map<String, Object> params) {
        params.put(key, value);
    }
    
    
    /**
     * Unlike getCachedFlags, this returns the stored flags even after expiry; an expired cache
     * only starts a background fetch, whose result reaches a later call or the callback. When now
     * equals the expiry no fetch starts here, while fetchFlags would fetch.
     */
    @NonNull
    public static Map<String, String> getFlags() {
        long expire = PrefsHelper.getLong(appContext, EXPIRE_KEY, 0, PREFS_NAME);
        long nowExpire = System.currentTimeMillis();
        Log.i(TAG, "getABTestFlags>>now:" + nowExpire + ";expire:" + expire + ";expired:" + (nowExpire > expire));
        if (nowExpire > expire) {
            fetchFlagsDirectly();
        }
        // When no flags were ever stored, the default "{}" parses to an empty map.
        String flags = PrefsHelper.getString(appContext, KEY_FLAGS, "{}", PREFS_NAME);
        if (TextUtils.isEmpty(flags)) {
            return Collections.emptyMap();
        }
        return parseFlags(flags);
    }
    
    /**
     * A parse failure is caught and printed and yields an empty map; an entry whose value fails to
     * convert is dropped on its own while the others are kept.
     */
    private static Map<String, String> parseFlags(String flags) {
        Map<String, String> flagMap = new HashMap<>();
        try {
            Map<String, Object> flagMapObject = sGson.fromJson(flags,
                    new TypeToken<Map<String, Object>>() {
                    }.getType());
            if (flagMapObject != null) {
                Set<Map.Entry<String, Object>> entries = flagMapObject.entrySet();
                for (Map.Entry<String, Object> entry : entries) {
                    String key = entry.getKey();
                    try {
                        String value = toStringValue(entry.getValue());
                        flagMap.put(key, value);
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }
            }
        } catch (Throwable th) {
            th.printStackTrace();
        }
        return flagMap;
    }
    
    /**
     * Returns an empty map before init and once the expiry has passed, so callers never get
     * expired flags through it; the fetch paths use it to report their results.
     */
    @NonNull
    public static Map<String, String> getCachedFlags() {
        if (appContext == null) {
            Log.e(TAG, "getCacheABTestFlags>>sContext is null ,return emptyMap");
            return Collections.emptyMap();
        }
        long expire = PrefsHelper.getLong(appContext, EXPIRE_KEY, 0, PREFS_NAME);
        long nowExpire = System.currentTimeMillis();
        Log.i(TAG, "getCacheABTestFlags>>now:" + nowExpire + ";expire:" + expire + ";expired:" + (nowExpire > expire));
        if (nowExpire > expire) {
            return Collections.emptyMap();
        }
        String flags = PrefsHelper.getString(appContext, KEY_FLAGS, "{}", PREFS_NAME);
        if (TextUtils.isEmpty(flags)) {
            return Collections.emptyMap();
        }
        return parseFlags(flags);
    }
    
    
    /**
     * Strings pass through; other values become JSON text, e.g. true gives "true" and a nested
     * object its JSON, and since Gson reads JSON numbers into Object as Double, 1 gives "1.0".
     */
    private static String toStringValue(Object value) {
        if (value instanceof String) {
            return (String) value;
        }
        return sGson.toJson(value);
    }
    
    /**
     * Set by init; the interceptors read it on every request.
     */
    @NonNull
    public static DefaultConfig getConfig() {
        return config;
    }
    
    private static boolean isNumeric(String paramValue) {
        boolean isNum = false;
        try {
            Double.parseDouble(paramValue);
            isNum = true;
        } catch (NumberFormatException e) {
        }
        return isNum;
    }
    
    private static String getBaseUrl(boolean isDebug) {
        return isDebug ? PREVIEW_BASE_URL : PRODUCTION_BASE_URL;
    }
}
