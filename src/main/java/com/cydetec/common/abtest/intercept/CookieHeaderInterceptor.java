/*
 * OkHttp interceptor that each request of the flag service passes through, adding a User-Agent
 * header and a Cookie header built from the current ABTestApi config. The config getters are
 * called on every request, so changed identifiers show up on the next fetch without rebuilding the
 * client.
 */
package com.cydetec.common.abtest.intercept;

import com.cydetec.common.abtest.internal.ABTestApi;

import java.io.IOException;

import okhttp3.Interceptor;
import okhttp3.Request;
import okhttp3.Response;

public class CookieHeaderInterceptor implements Interceptor {
    
    private final static String COOKIE;
    private final static String TOKEN_COOKIE_NAME;
    private final static String SSID ;
    private final static String UDID_COOKIE_NAME;
    private final static String UUID_COOKIE_NAME;
    private static final String USER_AGENT;
    
    static {
        COOKIE = "Cookie";
        TOKEN_COOKIE_NAME = "cydetec_token";
        SSID = "cydetec_ssid";
        UDID_COOKIE_NAME = "cydetec_udid";
        UUID_COOKIE_NAME = "cydetec_uuid";
        USER_AGENT = "User-Agent";
    }
    
    
    public CookieHeaderInterceptor() {
    }
    
    @Override
    public Response intercept(Chain chain) throws IOException {
        // addHeader appends, so a Cookie or User-Agent header already on the request stays next to
        // these.
        Request request = chain.request()
                .newBuilder()
                .addHeader(USER_AGENT,ABTestApi.getConfig().getUserAgent())
                .addHeader(COOKIE, buildCookieHeader())
                .build();
        return chain.proceed(request);
    }
    
    private String buildCookieHeader() {
        // Pairs are joined with ";" and no spaces, e.g. udid U, token T, ssid S and uuid V give
        // "cydetec_udid=U;cydetec_token=T;cydetec_ssid=S;cydetec_uuid=V"; a null value is appended
        // as the text "null".
        StringBuilder builder = new StringBuilder();
        
        // 添加 udid 相关
        builder.append(UDID_COOKIE_NAME).append("=").append(ABTestApi.getConfig().getUdid())
                // 添加 token 相关
                .append(";").append(TOKEN_COOKIE_NAME).append("=").append(ABTestApi.getConfig().getToken())
               
                //添加 ssid 相关
                .append(";").append(SSID).append("=").append(ABTestApi.getConfig().getSsid())
                // 添加 uuid 相关
                .append(";").append(UUID_COOKIE_NAME).append("=").append(ABTestApi.getConfig().getUuid());
        
        return builder.toString();
    }
}
