/*
 * OkHttp interceptor that adds a Cookie header to every outgoing request, and also a User-Agent
 * when the request has none. Both values come from a DigParams object set through setDigParams.
 * Until that object is set, the cookie is an empty string and the User-Agent is built locally from
 * the app version and the device build fields. The interceptor reads that one shared reference on
 * each request, so a later setDigParams call affects every request that follows. addHeader
 * appends, so any Cookie header the request already has is kept alongside the new one.
 */
package com.cydetec.common.dig.interceptor;

import android.content.Context;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.os.Build;
import android.text.TextUtils;
import android.util.Log;

import com.cydetec.common.dig.DigParams;
import com.cydetec.common.utils.AppContext;

import java.io.IOException;
import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;

import okhttp3.Interceptor;
import okhttp3.Request;
import okhttp3.Response;

/**
 * 为请求添加 User-Agent 与 Cookie 请求头的拦截器。
 */
public class HeaderInterceptor implements Interceptor {

    private static final String UDID_COOKIE = "cydetec_udid";
    private static final String TOKEN_COOKIE = "cydetec_token";
    private static final String SSID = "cydetec_ssid";
    private static final String UUID_COOKIE = "cydetec_uuid";
    private static final String USER_AGENT_HEADER = "User-Agent";
    private static final String COOKIE_HEADER = "Cookie";

    /**
     * Source of the cookie values and of the preferred User-Agent; null until setDigParams is
     * called, and while null buildCookie yields an empty string and getUserAgent is used instead.
     */
    private DigParams deviceInfo;

    @Override public Response intercept(Chain chain) throws IOException {
        Request request = chain.request();
        Request newRequest;
        // 若请求头不存在自定义的UA，则加入UA
        if (TextUtils.isEmpty(request.headers().get(USER_AGENT_HEADER))) {
            String userAgent;
            if (deviceInfo != null && !TextUtils.isEmpty(deviceInfo.getUserAgent())) {
                userAgent = deviceInfo.getUserAgent();
            } else {
                Log.e("DigUpLoadError", "User-Agent must not be null !");
                userAgent = getUserAgent();
            }
            newRequest = request.newBuilder()
                    .addHeader(USER_AGENT_HEADER, userAgent)
                    .addHeader(COOKIE_HEADER, buildCookie()).build();
        } else {
            newRequest = request.newBuilder()
                    .addHeader(COOKIE_HEADER, buildCookie()).build();
        }
        return chain.proceed(newRequest);
    }

    public void setDigParams(DigParams info) {
        this.deviceInfo = info;
    }

    private String buildCookie() {
        String cookie = "";
        if (deviceInfo != null) {
            // Joins the four name=value pairs with ';' and no spaces, e.g.
            // cydetec_udid=a;cydetec_token=b;cydetec_ssid=c;cydetec_uuid=d; a getter returning
            // null shows up as the text null.
            cookie = UDID_COOKIE + "=" + deviceInfo.getUdid()
                    + ";" + TOKEN_COOKIE + "=" + deviceInfo.getToken()
                    + ";" + SSID + "=" + deviceInfo.getSsid()
                    + ";" + UUID_COOKIE + "=" + deviceInfo.getUuid();
        }
        return cookie;
    }

    /**
     * 构造 User Agent
     */
    public String getUserAgent() {
        StringBuilder sb = new StringBuilder();
        // getAppVersion may return null, which appends the text null directly after the fixed
        // prefix with no separator.
        sb.append("Nestora").append(getAppVersion()).append(";");
        String brand = "";
        String model = "";
        // Brand and model are URL-encoded, so a model "Bar X" becomes "Bar+X" and the result reads
        // like <prefix>1.2.3;Foo Bar+X; Android 13; on an encoding exception, a value not yet
        // encoded stays empty.
        try {
            brand = URLEncoder.encode(Build.BRAND, "UTF-8");
            model = URLEncoder.encode(Build.MODEL, "UTF-8");
        } catch (UnsupportedEncodingException e) {
            Log.e("EncodingException", e.getMessage());
        }
        sb.append(brand).append(" ").append(model).append("; ")
                .append("Android ").append(Build.VERSION.RELEASE);
        return sb.toString();
    }

    /**
     * Looks up the versionName of the running package through the global AppContext; any
     * exception, including a null context or an unknown package, is printed and the method returns
     * null.
     */
    public static String getAppVersion() {
        try {
            Context context = AppContext.getContext();
            PackageManager manager = context.getPackageManager();
            PackageInfo info = manager.getPackageInfo(context.getPackageName(), 0);
            return info.versionName;
        } catch (Exception e) {
            e.printStackTrace();
        }
        return null;
    }
}
