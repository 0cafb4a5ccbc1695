/*
 * Adds shared headers to each request that passes through this OkHttp interceptor. intercept
 * rebuilds the request from the original, asks getRequestHeaders for a map and adds each entry
 * that has a value before passing the copy on. The map comes from buildCommonHeaders, which reads
 * the static data held by VrSdkManager and fills in a user agent, a device id and an access token.
 * It stays empty when no static data is set yet. buildUserAgent is public and static and depends
 * only on the StaticData passed in.
 */
package com.cydetec.common.vr.net.api;

import com.cydetec.common.vr.daikan.VrSdkManager;
import com.cydetec.common.utils.collection.CollectionUtils;
import com.cydetec.common.vr.util.StaticDataHelper;

import java.io.IOException;
import java.util.HashMap;
import java.util.Map;
import java.util.Set;
import java.util.SortedMap;
import java.util.TreeMap;

import okhttp3.FormBody;
import okhttp3.HttpUrl;
import okhttp3.Interceptor;
import okhttp3.Request;
import okhttp3.RequestBody;
import okhttp3.Response;

/**
 * 添加公共请求头
 */
public class RequestHeaderInterceptor implements Interceptor {

    /** Key-Value for request user agent */
    private static final String USER_AGENT = "User-Agent";

    /** the key of device id in header */
    private static final String DEVICE_ID_HEADER = "cydetec-device-id";

    /** the key of access token in header */
    private static final String ACCESS_TOKEN_HEADER = "cydetec-access-token";

    @Override
    public Response intercept(Chain chain) throws IOException {
        Request originalRequest = chain.request();
        // newBuilder starts from the original headers and addHeader appends, so a name already on
        // the request, such as User-Agent, ends up with two values rather than one replacing the
        // other.
        Request.Builder requestBuilder = originalRequest.newBuilder();

        Map<String, String> header = getRequestHeaders(originalRequest);
        for (Map.Entry<String, String> entry : header.entrySet()) {
            // OkHttp's addHeader throws if a value is null or holds characters outside printable
            // ASCII, so a missing device id or token is left out; a non-ASCII model name still
            // fails the whole request.
            if (entry.getValue() != null) {
                requestBuilder.addHeader(entry.getKey(), entry.getValue());
            }
        }

        Request request = requestBuilder.build();
        // The response from the rest of the chain is returned unchanged.
        return chain.proceed(request);
    }

    /**
     * 生成Header
     */
    public Map<String, String> getRequestHeaders(Request request) {
        SortedMap<String, String> params = new TreeMap<>();
        Map<String, String> common = buildCommonHeaders();
        params.putAll(common);

        if ("GET".equalsIgnoreCase(request.method())) {
            params.putAll(getQueryParams(request.url()));
        } else if ("POST".equalsIgnoreCase(request.method())) {
            RequestBody requestBody = request.body();
            if (requestBody != null && requestBody instanceof FormBody) {
                params.putAll(getFormParams((FormBody) requestBody));
            }
        }

        return common;
    }

    /**
     * 获取GET请求的参数
     */
    private Map<String, String> getQueryParams(HttpUrl httpUrl) {
        Map<String, String> params = new HashMap<>();
        Set<String> nameSet = httpUrl.queryParameterNames();
        if (!CollectionUtils.isEmpty(nameSet)) {
            for (String name : nameSet) {
                // queryParameter returns the first value for a name, so for ?a=1&a=2 the map holds
                // a=1, and a name given without a value maps to null.
                params.put(name, httpUrl.queryParameter(name));
            }
        }
        return params;
    }

    /**
     * 获取Form请求的参数
     */
    private Map<String, String> getFormParams(FormBody formBody) {
        Map<String, String> params = new HashMap<>();
        int size = formBody.size();
        if (size > 0) {
            for (int i = 0; i < size; i++) {
                // A repeated form name is overwritten by its later value, so a=1 followed by a=2
                // leaves a=2.
                params.put(formBody.name(i), formBody.value(i));
            }
        }

        return params;
    }

    private Map<String, String> buildCommonHeaders() {
        Map<String, String> map = new HashMap<>();
        StaticDataHelper.StaticData staticData = VrSdkManager.getStaticData();
        if (staticData == null) {
            // No static data from the host yet: the request goes without the common headers.
            return map;
        }
        // The user agent is built by concatenation and so is never null, unlike the two values
        // below it.
        map.put(USER_AGENT, buildUserAgent(staticData));
        map.put(DEVICE_ID_HEADER, staticData.getDeviceId());
        map.put(ACCESS_TOKEN_HEADER, staticData.getAccessToken());
        return map;
    }

    /** 格式：{scheme} {sdkName};{appVersion};{sysModel};Android {sysVersion} */
    public static String buildUserAgent(StaticDataHelper.StaticData staticData) {
        // StringBuffer.append writes a null getter result as the text null. With scheme x, app
        // version 1.0, model M and system version 10, the result is x Example SDK;1.0;M;Android
        // 10.
        return new StringBuffer()
                .append(staticData.getScheme()).append(" ")
                .append("Example SDK").append(";")
                .append(staticData.getAppVersion()).append(";")
                .append(staticData.getSysModel()).append(";")
                .append("Android").append(" ")
                .append(staticData.getSysVersion())
                .toString();
    }
}
