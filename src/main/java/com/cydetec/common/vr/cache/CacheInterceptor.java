/*
 * Declares the operations of a WebView resource cache. These are answering intercepted requests or
 * URLs with a WebResourceResponse, saving and reading resources by key, and sending requests with
 * headers. They also cover switching online state, clearing or resetting, and applying a
 * CacheSettingBean rule. CacheManager implements it by forwarding calls to a delegate
 * implementation.
 */
package com.cydetec.common.vr.cache;

import android.webkit.WebResourceRequest;
import android.webkit.WebResourceResponse;
import android.webkit.WebView;

import com.cydetec.common.vr.bean.CacheSettingBean;

import java.io.File;
import java.io.InputStream;
import java.util.Map;

import okhttp3.OkHttpClient;

public interface CacheInterceptor {
    WebResourceResponse interceptRequest(WebResourceRequest request);

    WebResourceResponse interceptUrl(String url);

    void onPageLoaded(WebView view, final String url);

    void saveResource(String url, String key);

    void postRequest(String pageUrl, Map<String, String> postMethodHeaders, String postData);

    void loadUrlWithHeaders(WebView webView, String url, Map<String, String> postMethodHeaders);

    /**
     * 清空缓存记录
     */
    void clearCache();

    void setOnline(boolean networkOnline);

    InputStream openCachedStream(String key);

    void reset();

    File getCacheDir();

    void setHeaders(Map<String, String> headers);

    OkHttpClient getHttpClient();

    void cachePanoramas();

    void setRule(CacheSettingBean.CacheData data);
}
