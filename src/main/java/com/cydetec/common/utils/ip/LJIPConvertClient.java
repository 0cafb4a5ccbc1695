/*
 * Looks up the device's public IP address by calling one of nine HTTP endpoints, picked at random,
 * and hands the address or null to an IpCallback. The static Retrofit service is built lazily by
 * init from shared OkHttp and Retrofit builders. fetchIp then picks a fetcher, and each fetcher
 * subscribes to its endpoint on an RxJava io thread. Each fetcher parses its own response shape: a
 * bean with a status code, a JSON object with one key, a JSONP-like wrapper, or a bare dotted-quad
 * body. Request and parse failures inside a subscription are reported as null; errors thrown while
 * setting up a request are only logged.
 */
package com.cydetec.common.utils.ip;

import android.text.TextUtils;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.cydetec.httpservice.adapter.call.HttpCallAdapterFactory;
import com.cydetec.httpservice.adapter.rx.RxCallAdapterFactory;

import java.util.Random;
import java.util.concurrent.TimeUnit;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import okhttp3.OkHttpClient;

import org.json.JSONException;
import org.json.JSONObject;

import retrofit2.Retrofit;
import retrofit2.http.GET;

import rx.Observable;
import rx.SingleSubscriber;
import rx.schedulers.Schedulers;

/**
 * Used only through static members; all state lives in the static fields below and is shared by
 * every caller.
 */
class LJIPConvertClient {


    /**
     * Every request made through the service uses these 15 second read, connect and write
     * timeouts, because init builds the one client from this shared builder.
     */
    private static OkHttpClient.Builder okHttpBuilder = new OkHttpClient.Builder().readTimeout(15000L, TimeUnit.MILLISECONDS)
            .connectTimeout(15000L, TimeUnit.MILLISECONDS)
            .writeTimeout(15000L, TimeUnit.MILLISECONDS);
    /**
     * Gson handed only to the last converter factory added below; serializeNulls, pretty printing
     * and complex map keys shape what it writes.
     */
    private static Gson sGson = new GsonBuilder().enableComplexMapKeySerialization()
            .serializeNulls()
            .setPrettyPrinting()
            .create();
    /**
     * Retrofit asks call adapter and converter factories in the order they are added and uses the
     * first that accepts a type, so the unqualified JsonConverterFactory and
     * StringConverterFactory are asked about the IpInfoBean and String bodies before the
     * Gson-backed factory.
     */
    private static Retrofit.Builder retrofitBuilder = new Retrofit.Builder().addCallAdapterFactory(HttpCallAdapterFactory.create()).addCallAdapterFactory
            (RxCallAdapterFactory.create()).addConverterFactory(JsonConverterFactory.getInstance()).addConverterFactory(StringConverterFactory.getInstance()).addConverterFactory(com.cydetec.httpservice.converter.JsonConverterFactory.create(sGson));

    /**
     * Null until init has built the service; fetchIp checks it before each request, and init is
     * the only place that assigns it.
     */
    private static LJTSIPConvertService ipService;


    /***
     * 接口初始化 其中包含了 超时信息 和 基础url
     */

    public static void init() {
        // Second and later calls keep the first service; nothing here rebuilds or replaces it.
        if (ipService != null) {
            IpLog.info("has init !");
            return;
        }
        // validateEagerly makes Retrofit check every method of LJTSIPConvertService during create,
        // so a bad annotation throws here rather than on the first request; relative @GET paths
        // resolve against this base URL, while absolute ones replace it.
        ipService = retrofitBuilder.client(okHttpBuilder.build())
                .baseUrl("http://ip.taobao.com/") // 基础url
                .validateEagerly(true).build().create(LJTSIPConvertService.class);
    }

    /**
     * 随机选择一个服务获取外网 IP
     *
     * @param callback 结果回调
     */
    public static void fetchIp(IpCallback callback) {
        // Lazy setup: the first fetch builds the service if no caller has run init yet.
        if (ipService == null) {
            init();
        }

        if (ipService == null) {
            IpLog.error("fetchIPInfo error. init failure !");
            return;
        }

        // nextInt(9) yields 0 to 8 with equal odds; 1 to 8 have their own cases and 0 falls to
        // default, so each of the nine fetchers is chosen one time in nine. For example, 0 runs
        // fetchIpByTaobao2 and 5 runs fetchIpBySohu.
        int index = new Random().nextInt(9);
        switch (index) {
            case 1:
                // 获取外网IP和归属地  来自：http://ip.taobao.com/service/getIpInfo.php?ip=myip
                fetchIpByTaobao(callback);
                break;
            case 2:
                // 获取外网IP  来自：360网站
                fetchIpBy360(callback);
                break;
            case 3:
                // 获取外网IP  来自：https://www.taobao.com/help/getip.php
                fetchIpByTaobaoText(callback);
                break;
            case 4:
                // 获取外网IP  来自：http://www.3322.org/dyndns/getip
                fetchIpBy3322(callback);
                break;
            case 5:
                // 获取外网IP  来自：https://pv.sohu.com/cityjson?ie=utf-8
                fetchIpBySohu(callback);
                break;
            case 6:
                // 获取外网IP  来自：https://httpbin.org/ip
                fetchIpByHttpbin(callback);
                break;
            case 7:
                // 获取外网IP  来自：http://ident.me/.json
                fetchIpByIdent(callback);
                break;
            case 8:
                // 获取外网IP  来自：http://vl7.net/ip
                fetchIpByV17(callback);
                break;
            // Reached only when the random index is 0.
            default:
                // 获取外网IP和归属地  来自：http://ip.taobao.com/service/getIpInfo2.php?ip=myip
                fetchIpByTaobao2(callback);
                break;
        }
    }

    // 获取外网IP和归属地  来自：http://ip.taobao.com/service/getIpInfo2.php?ip=myip
    private static void fetchIpByTaobao2(final IpCallback callback) {
        // Errors thrown while building or subscribing are caught below and only logged; errors
        // during the request itself arrive in onError instead.
        try {
            // toSingle turns the one-item Observable into a Single that signals onError when the
            // stream ends with no item or emits more than one. subscribeOn starts the call on an
            // io thread and observeOn delivers there too, so onResult runs on an RxJava io thread
            // and any UI work in it needs its own thread switch.
            ipService.getMyIPInfoByTaobao2()
                    .toSingle()
                    .subscribeOn(Schedulers.io()) //调用所在线程
                    .observeOn(Schedulers.io()) //回调线程
                    .subscribe(new SingleSubscriber<IpInfoBean>() {
                        @Override
                        public void onSuccess(IpInfoBean ipInfoBean) {
                            // Delegates to handleInfo, and every path through it reports one
                            // result to the callback.
                            handleInfo(ipInfoBean);
                        }

                        @Override
                        public void onError(Throwable error) {
                            // Failures signalled by the request stream end here and become a null
                            // result.
                            IpLog.debug("getMyIPInfoByTaobao2>>error:" + error.toString());
                            if (callback != null) {
                                callback.onResult(null);
                            }
                        }

                        // A null bean reports null. Only code 0 with data present counts as
                        // success; anything else reports null.
                        public void handleInfo(IpInfoBean ipInfoBean) {
                            if (ipInfoBean == null) {
                                if (callback != null) {
                                    callback.onResult(null);
                                }
                                return;
                            }
                            // The whole bean is logged only when IpLocator reports debug mode.
                            if (IpLocator.isDebug()) {
                                IpLog.info("getMyIPInfoByTaobao2>>" + ipInfoBean.toString());
                            }
                            if (ipInfoBean.code != 0 || ipInfoBean.data == null) {
                                if (callback != null) {
                                    callback.onResult(null);
                                }
                                return;
                            }
                            if (callback != null) {
                                // Only data.ip is passed on; the other bean fields are dropped
                                // here.
                                callback.onResult(ipInfoBean.data.ip);
                            }
                        }
                    });
        } catch (Throwable t) {
            IpLog.error("getMyIPInfoByTaobao2>>error:" + t.toString());
        }
    }

    // 获取外网IP和归属地  来自：http://ip.taobao.com/service/getIpInfo.php?ip=myip
    private static void fetchIpByTaobao(final IpCallback callback) {
        try {
            // Same flow as fetchIpByTaobao2, but against the getMyIPInfoByTaobao endpoint; the
            // IpInfoBean body comes from whichever converter factory accepts that type first.
            ipService.getMyIPInfoByTaobao()
                    .toSingle()
                    .subscribeOn(Schedulers.io()) //调用所在线程
                    .observeOn(Schedulers.io()) //回调线程
                    .subscribe(new SingleSubscriber<IpInfoBean>() {
                        @Override
                        public void onSuccess(IpInfoBean ipInfoBean) {
                            handleInfo(ipInfoBean);
                        }

                        @Override
                        public void onError(Throwable error) {
                            IpLog.debug("getMyIPInfoByTaobao>>error:" + error.toString());
                            if (callback != null) {
                                callback.onResult(null);
                            }
                        }

                        // Same rules as handleInfo in fetchIpByTaobao2: a null bean, a code other
                        // than 0 or missing data give null, and otherwise data.ip is reported.
                        public void handleInfo(IpInfoBean ipInfoBean) {
                            if (ipInfoBean == null) {
                                if (callback != null) {
                                    callback.onResult(null);
                                }
                                return;
                            }
                            if (IpLocator.isDebug()) {
                                IpLog.info("getMyIPInfoByTaobao>>" + ipInfoBean.toString());
                            }
                            // For example, a bean with code 1 reports null even when its data
                            // carries an ip.
                            if (ipInfoBean.code != 0 || ipInfoBean.data == null) {
                                if (callback != null) {
                                    callback.onResult(null);
                                }
                                return;
                            }
                            if (callback != null) {
                                callback.onResult(ipInfoBean.data.ip);
                            }
                        }
                    });
        } catch (Throwable t) {
            IpLog.error("getMyIPInfoByTaobao>>error:" + t.toString());
        }
    }


    // 获取外网IP  来自：http://ip.360.cn/IPShare/info
    private static void fetchIpBy360(final IpCallback callback) {
        try {
            // String endpoint: the raw body reaches handleText, so the JSON is parsed here and not
            // by a converter.
            ipService.getMyIPBy360()
                    .toSingle()
                    .subscribeOn(Schedulers.io()) //调用所在线程
                    .observeOn(Schedulers.io()) //回调线程
                    .subscribe(new SingleSubscriber<String>() {
                        @Override
                        public void onSuccess(String rspStr) {
                            handleText(rspStr);
                        }

                        @Override
                        public void onError(Throwable error) {
                            IpLog.debug("getMyIPBy360>>error:" + error.toString());
                            if (callback != null) {
                                callback.onResult(null);
                            }
                        }

                        // An empty body reports null. The body must be a JSON object; a missing ip
                        // key reports null. A parse error is printed and reports null.
                        public void handleText(String rspStr) {
                            if (TextUtils.isEmpty(rspStr)) {
                                if (callback != null) {
                                    callback.onResult(null);
                                }
                                return;
                            }
                            if (IpLocator.isDebug()) {
                                IpLog.info("getMyIPBy360>>" + rspStr);
                            }
                            JSONObject jsObj;
                            try {
                                // JSONException covers bodies that are not a JSON object, such as
                                // an HTML error page, and the catch turns them into null.
                                jsObj = new JSONObject(rspStr);
                                String localIp = null;
                                // Checking has first keeps getString from throwing a JSONException
                                // for an absent key.
                                if (jsObj.has("ip")) {
                                    localIp = jsObj.getString("ip");
                                }

                                // localIp may still be null at this point, and that null is passed
                                // on as the result.
                                if (callback != null) {
                                    callback.onResult(localIp);
                                }

                            } catch (JSONException e) {
                                // The stack trace goes to standard error, not to IpLog.
                                e.printStackTrace();
                                if (callback != null) {
                                    callback.onResult(null);
                                }
                            }
                        }
                    });
        } catch (Throwable t) {
            IpLog.error("getMyIPBy360>>error:" + t.toString());
        }
    }


    // 获取外网 IP  来自：https://www.taobao.com/help/getip.php
    private static void fetchIpByTaobaoText(final IpCallback callback) {
        try {
            // Plain-text endpoint whose body is searched for an address inside a callback wrapper.
            ipService.getMyIPByTaobao()
                    .toSingle()
                    .subscribeOn(Schedulers.io()) //调用所在线程
                    .observeOn(Schedulers.io()) //回调线程
                    .subscribe(new SingleSubscriber<String>() {
                        @Override
                        public void onSuccess(String rspStr) {
                            handleText(rspStr);
                        }

                        @Override
                        public void onError(Throwable error) {
                            IpLog.debug("getMyIPByTaobao>>error:" + error.toString());
                            if (callback != null) {
                                callback.onResult(null);
                            }
                        }

                        public void handleText(String rspStr) {
                            // An empty body reports null.
                            if (TextUtils.isEmpty(rspStr)) {
                                if (callback != null) {
                                    callback.onResult(null);
                                }
                                return;
                            }
                            if (IpLocator.isDebug()) {
                                IpLog.info("getMyIPByTaobao>>" + rspStr);
                            }
                            Matcher matcher;
                            try {
                                matcher = matchPattern("ipCallback\\(\\{ip:\"(\\d+)\\.(\\d+)\\.(\\d+)\\.(\\d+)\"\\}\\)", rspStr);
                                if (matcher.find()) {
                                    // The builder rejoins the four captured parts with dots,
                                    // dropping the wrapper text around them.
                                    StringBuilder sb = new StringBuilder();
                                    sb.append(matcher.group(1));
                                    sb.append(".");
                                    sb.append(matcher.group(2));
                                    sb.append(".");
                                    sb.append(matcher.group(3));
                                    sb.append(".");
                                    sb.append(matcher.group(4));
                                    if (callback != null) {
                                        callback.onResult(sb.toString());
                                    }
                                } else {
                                    if (callback != null) {
                                        callback.onResult(null);
                                    }
                                }
                            } catch (Throwable t) {
                                // Any failure while matching is printed and reported as null, like
                                // the no-match case above.
                                t.printStackTrace();
                                if (callback != null) {
                                    callback.onResult(null);
                                }
                            }
                        }
                    });
        } catch (Throwable t) {
            IpLog.error("getMyIPByTaobao>>error:" + t.toString());
        }
    }

    // 获取外网IP  来自：http://www.3322.org/dyndns/getip
    private static void fetchIpBy3322(final IpCallback callback) {
        try {
            // Plain-text endpoint whose whole body is expected to be a bare address.
            ipService.getMyIPBy3322()
                    .toSingle()
                    .subscribeOn(Schedulers.io()) //调用所在线程
                    .observeOn(Schedulers.io()) //回调线程
                    .subscribe(new SingleSubscriber<String>() {
                        @Override
                        public void onSuccess(String rspStr) {
                            handleText(rspStr);
                        }

                        @Override
                        public void onError(Throwable error) {
                            IpLog.debug("getMyIPBy3322>>error:" + error.toString());
                            if (callback != null) {
                                callback.onResult(null);
                            }
                        }

                        public void handleText(String rspStr) {
                            // An empty body reports null.
                            if (TextUtils.isEmpty(rspStr)) {
                                if (callback != null) {
                                    callback.onResult(null);
                                }
                                return;
                            }
                            if (IpLocator.isDebug()) {
                                IpLog.info("getMyIPBy3322>>" + rspStr);
                            }
                            Matcher matcher;
                            try {
                                // With ^ and $, find succeeds only when the whole body is one
                                // dotted quad, such as 10.0.0.1 (a final newline is allowed by $);
                                // the matched group is passed on.
                                matcher = matchPattern("^(\\d+\\.\\d+\\.\\d+\\.\\d+)$", rspStr);
                                // Leading spaces, or any text after a single trailing newline,
                                // fail the anchors and report null.
                                if (matcher.find()) {

                                    if (callback != null) {
                                        callback.onResult(matcher.group(1));
                                    }
                                } else {
                                    if (callback != null) {
                                        callback.onResult(null);
                                    }
                                }
                            } catch (Throwable t) {
                                t.printStackTrace();
                                if (callback != null) {
                                    callback.onResult(null);
                                }
                            }
                        }
                    });
        } catch (Throwable t) {
            IpLog.error("getMyIPBy3322>>error:" + t.toString());
        }
    }


    // 获取外网IP  来自：https://pv.sohu.com/cityjson?ie=utf-8
    private static void fetchIpBySohu(final IpCallback callback) {
        try {
            // The body is script-like text with a JSON object inside, so it is trimmed before
            // parsing.
            ipService.getMyIPBySohu()
                    .toSingle()
                    .subscribeOn(Schedulers.io()) //调用所在线程
                    .observeOn(Schedulers.io()) //回调线程
                    .subscribe(new SingleSubscriber<String>() {
                        @Override
                        public void onSuccess(String rspStr) {
                            handleText(rspStr);
                        }

                        @Override
                        public void onError(Throwable error) {
                            IpLog.debug("getMyIPBySohu>>error:" + error.toString());
                            if (callback != null) {
                                callback.onResult(null);
                            }
                        }

                        public void handleText(String rspStr) {
                            // An empty body reports null.
                            if (TextUtils.isEmpty(rspStr)) {
                                if (callback != null) {
                                    callback.onResult(null);
                                }
                                return;
                            }
                            if (IpLocator.isDebug()) {
                                IpLog.info("getMyIPBySohu>>" + rspStr);
                            }
                            try {
                                rspStr = rspStr.substring(rspStr.indexOf("{"), rspStr.indexOf(";"));
                                JSONObject jsObj = new JSONObject(rspStr);
                                String ip = null;
                                // cip is the key read from this service's object; when it is
                                // absent, null is reported.
                                if (jsObj.has("cip")) {
                                    ip = jsObj.getString("cip");
                                }
                                if (callback != null) {
                                    callback.onResult(ip);
                                }
                            } catch (Throwable t) {
                                t.printStackTrace();
                                if (callback != null) {
                                    callback.onResult(null);
                                }
                            }
                        }
                    });
        } catch (Throwable t) {
            IpLog.error("getMyIPBySohu>>error:" + t.toString());
        }
    }

    // 获取外网IP  来自：https://httpbin.org/ip
    private static void fetchIpByHttpbin(final IpCallback callback) {
        try {
            // JSON endpoint read as a String and parsed by hand in handleText.
            ipService.getMyIPByHttpbin()
                    .toSingle()
                    .subscribeOn(Schedulers.io()) //调用所在线程
                    .observeOn(Schedulers.io()) //回调线程
                    .subscribe(new SingleSubscriber<String>() {
                        @Override
                        public void onSuccess(String rspStr) {
                            handleText(rspStr);
                        }

                        @Override
                        public void onError(Throwable error) {
                            IpLog.debug("getMyIPByHttpbin>>error:" + error.toString());
                            if (callback != null) {
                                callback.onResult(null);
                            }
                        }

                        public void handleText(String rspStr) {
                            // An empty body reports null.
                            if (TextUtils.isEmpty(rspStr)) {
                                if (callback != null) {
                                    callback.onResult(null);
                                }
                                return;
                            }
                            if (IpLocator.isDebug()) {
                                IpLog.info("getMyIPByHttpbin>>" + rspStr);
                            }
                            try {
                                JSONObject jsObj = new JSONObject(rspStr);
                                String ip = null;
                                // origin is passed on exactly as the service returns it, without
                                // the dotted-quad check that the plain-text fetchers apply.
                                if (jsObj.has("origin")) {
                                    ip = jsObj.getString("origin");
                                }
                                if (callback != null) {
                                    callback.onResult(ip);
                                }
                            } catch (Throwable t) {
                                t.printStackTrace();
                                if (callback != null) {
                                    callback.onResult(null);
                                }
                            }
                        }
                    });
        } catch (Throwable t) {
            IpLog.error("getMyIPByHttpbin>>error:" + t.toString());
        }
    }

    // 获取外网IP  来自：http://ident.me/.json
    private static void fetchIpByIdent(final IpCallback callback) {
        try {
            // JSON endpoint read as a String, like fetchIpByHttpbin but with a different key.
            ipService.getMyIPByIdent()
                    .toSingle()
                    .subscribeOn(Schedulers.io()) //调用所在线程
                    .observeOn(Schedulers.io()) //回调线程
                    .subscribe(new SingleSubscriber<String>() {
                        @Override
                        public void onSuccess(String rspStr) {
                            handleText(rspStr);
                        }

                        @Override
                        public void onError(Throwable error) {
                            IpLog.debug("getMyIPByIdent>>error:" + error.toString());
                            if (callback != null) {
                                callback.onResult(null);
                            }
                        }

                        public void handleText(String rspStr) {
                            // An empty body reports null.
                            if (TextUtils.isEmpty(rspStr)) {
                                if (callback != null) {
                                    callback.onResult(null);
                                }
                                return;
                            }
                            if (IpLocator.isDebug()) {
                                IpLog.info("getMyIPByIdent>>" + rspStr);
                            }
                            try {
                                JSONObject jsObj = new JSONObject(rspStr);
                                String ip = null;
                                // address is the key read here; as in the other JSON fetchers, a
                                // missing key reports null and a non-object body goes to the
                                // catch.
                                if (jsObj.has("address")) {
                                    ip = jsObj.getString("address");
                                }
                                if (callback != null) {
                                    callback.onResult(ip);
                                }
                            } catch (Throwable t) {
                                t.printStackTrace();
                                if (callback != null) {
                                    callback.onResult(null);
                                }
                            }
                        }
                    });
        } catch (Throwable t) {
            IpLog.error("getMyIPByIdent>>error:" + t.toString());
        }
    }

    // 获取外网IP  来自：http://vl7.net/ip
    private static void fetchIpByV17(final IpCallback callback) {
        try {
            // Plain-text endpoint handled exactly like fetchIpBy3322.
            ipService.getMyIPByV17()
                    .toSingle()
                    .subscribeOn(Schedulers.io()) //调用所在线程
                    .observeOn(Schedulers.io()) //回调线程
                    .subscribe(new SingleSubscriber<String>() {
                        @Override
                        public void onSuccess(String rspStr) {
                            handleText(rspStr);
                        }

                        @Override
                        public void onError(Throwable error) {
                            IpLog.debug("getMyIPByV17>>error:" + error.toString());
                            if (callback != null) {
                                callback.onResult(null);
                            }
                        }

                        public void handleText(String rspStr) {
                            // An empty body reports null.
                            if (TextUtils.isEmpty(rspStr)) {
                                if (callback != null) {
                                    callback.onResult(null);
                                }
                                return;
                            }
                            if (IpLocator.isDebug()) {
                                IpLog.info("getMyIPByV17>>" + rspStr);
                            }
                            Matcher matcher;
                            try {
                                // Same whole-body dotted-quad rule as fetchIpBy3322; the
                                // matched group is passed on.
                                matcher = matchPattern("^(\\d+\\.\\d+\\.\\d+\\.\\d+)$", rspStr);
                                if (matcher.find()) {
                                    if (callback != null) {
                                        callback.onResult(matcher.group(1));
                                    }
                                } else {
                                    if (callback != null) {
                                        callback.onResult(null);
                                    }
                                }
                            } catch (Throwable t) {
                                t.printStackTrace();
                                if (callback != null) {
                                    callback.onResult(null);
                                }
                            }
                        }
                    });
        } catch (Throwable t) {
            IpLog.error("getMyIPByV17>>error:" + t.toString());
        }
    }


    // 匹配样式
    public static Matcher matchPattern(String pattern, String input) {
        // Compiles the pattern and returns a fresh Matcher, so callers must call find before
        // reading groups; callers wrap the call in try blocks that turn any failure into a null
        // result.
        Pattern compilePattern = Pattern.compile(pattern);
        return compilePattern.matcher(input);
    }

    // 外网 IP 查询接口集合
    interface LJTSIPConvertService {

        /**
         * Relative path, resolved against the base URL set in init; the query string is part of
         * the path template.
         */
        @GET("service/getIpInfo.php?ip=myip")
        Observable<IpInfoBean> getMyIPInfoByTaobao();

        /**
         * Same bean-typed response as getMyIPInfoByTaobao; both are read only through IpInfoBean's
         * code and data fields.
         */
        @GET("service/getIpInfo2.php?ip=myip")
        Observable<IpInfoBean> getMyIPInfoByTaobao2();

        @GET("https://www.taobao.com/help/getip.php")
        Observable<String> getMyIPByTaobao();

        @GET("https://pv.sohu.com/cityjson?ie=utf-8")
        Observable<String> getMyIPBySohu();

        @GET("http://ip.360.cn/IPShare/info")
        Observable<String> getMyIPBy360();

        @GET("https://httpbin.org/ip")
        Observable<String> getMyIPByHttpbin();

        @GET("http://ident.me/.json")
        Observable<String> getMyIPByIdent();

        @GET("http://www.3322.org/dyndns/getip")
        Observable<String> getMyIPBy3322();

        @GET("http://vl7.net/ip")
        Observable<String> getMyIPByV17();
    }
}
