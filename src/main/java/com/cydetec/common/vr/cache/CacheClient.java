/*
 * Intercepts the WebView's GET requests and answers those the key builder accepts from an OkHttp
 * client whose disk cache lives under the app's cache directory. interceptUrl and saveResource
 * both go through fetch, which sends the shared headers and forces the cache while offline. Each
 * successfully served or stored key is recorded in CacheStore. postRequest fills the post bodies
 * and headers that loadUrlWithHeaders and fetch use later. setRule must run before getCacheItem or
 * cachePanoramas return or fetch anything.
 */
package com.cydetec.common.vr.cache;

import android.annotation.TargetApi;
import android.content.Context;
import android.os.Build;
import android.webkit.WebResourceRequest;
import android.webkit.WebResourceResponse;
import android.webkit.WebView;

import com.cydetec.common.vr.bean.CacheSettingBean;
import com.cydetec.common.vr.proxy.CacheKeyBuilder;
import com.cydetec.common.vr.proxy.ProxyUrlUtils;
import com.cydetec.common.vr.util.cache.CacheReader;
import com.cydetec.common.vr.util.cache.MimeUtils;

import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.TimeUnit;

import javax.net.ssl.SSLSocketFactory;
import javax.net.ssl.X509TrustManager;

import okhttp3.Cache;
import okhttp3.CacheControl;
import okhttp3.Headers;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.Response;
import okio.Okio;

/**
 * Serves the web page's resources from an OkHttp disk cache: a resource the key builder accepts is
 * fetched once, kept for the configured time (seconds), and answered from the cache afterwards;
 * offline, only the cache answers. The cache rule (panorama data) names the images fetched ahead
 * by cachePanoramas.
 */
public class CacheClient implements CacheInterceptor {
    /**
     * 200 MiB; OkHttp evicts older entries beyond this size.
     */
    private static final long CACHE_SIZE = 200L * 1024 * 1024;

    private final OkHttpClient httpClient;
    private final File cacheDir;
    /**
     * Milliseconds that cachePanoramas sleeps before fetching; 0 unless set.
     */
    private final int delay;
    private final CacheKeyBuilder keyBuilder;
    private final ProxyUrlUtils proxyUtils;
    /**
     * Passed to buildKey for intercepted URLs; cachePanoramas always passes true instead.
     */
    private final boolean defaultOptions;
    /**
     * Concurrent because fetch may run on several threads; postRequest merges into these headers
     * while setHeaders replaces them.
     */
    private final Map<String, String> headers = new ConcurrentHashMap<>();
    /**
     * Page URL to post body; loadUrlWithHeaders removes each entry when it uses it.
     */
    private final Map<String, String> postData = new ConcurrentHashMap<>();
    /**
     * volatile so a change from setOnline is seen by fetch on other threads, such as the prefetch
     * thread.
     */
    private volatile boolean online = true;
    /**
     * Null until setRule; the rule getters then return null.
     */
    private CacheSettingBean.CacheData data;

    private CacheClient(Builder builder) {
        cacheDir = new File(builder.context.getCacheDir(), "vr_web_cache");
        delay = builder.delay;
        keyBuilder = builder.keyBuilder != null ? builder.keyBuilder : new CacheKeyBuilder();
        proxyUtils = builder.proxyUtils;
        defaultOptions = builder.defaultOptions;
        // Copied here for the interceptor lambda; with the default 0 the header reads max-age=0,
        // so a stored answer is already stale on the next online request.
        final long timeout = builder.timeout;
        OkHttpClient.Builder http = new OkHttpClient.Builder()
                .cache(new Cache(cacheDir, CACHE_SIZE))
                // the resources are kept for the configured time, whatever the server says
                .addNetworkInterceptor(chain -> chain.proceed(chain.request()).newBuilder()
                        .removeHeader("Pragma")
                        .header("Cache-Control", "public, max-age=" + timeout)
                        .build());
        // Custom TLS applies only when both parts are given; otherwise OkHttp keeps its default
        // TLS.
        if (builder.sslSocketFactory != null && builder.trustManager != null) {
            http.sslSocketFactory(builder.sslSocketFactory, builder.trustManager);
        }
        httpClient = http.build();
    }

    public CacheSettingBean.CacheData getCacheData() {
        return data;
    }

    public CacheSettingBean.CacheData.CachePosition getCachePosition() {
        return data == null ? null : data.getPosition();
    }

    /**
     * The first panorama of the rule, the one the page opens on.
     */
    public CacheSettingBean.CacheData.CacheSection.CacheItemList.CacheItem getCacheItem() {
        List<CacheSettingBean.CacheData.CacheSection.CacheItemList.CacheItem> items = getItems();
        return items == null || items.isEmpty() ? null : items.get(0);
    }

    private List<CacheSettingBean.CacheData.CacheSection.CacheItemList.CacheItem> getItems() {
        // Any missing level of the rule gives null rather than an exception.
        if (data == null || data.getSection() == null || data.getSection().getItemList() == null) {
            return null;
        }
        return data.getSection().getItemList().getItems();
    }

    @Override
    @TargetApi(Build.VERSION_CODES.LOLLIPOP)
    public WebResourceResponse interceptRequest(WebResourceRequest request) {
        // Null tells the WebView to load non-GET requests itself.
        if (!"GET".equalsIgnoreCase(request.getMethod())) {
            return null;
        }
        return interceptUrl(request.getUrl().toString());
    }

    @Override
    public WebResourceResponse interceptUrl(String url) {
        String key = keyBuilder.buildKey(url, proxyUtils, defaultOptions);
        // Not cacheable: the WebView fetches the URL on its own.
        if (key == null) {
            return null;
        }
        try {
            // The key is requested, not the original URL, so a marked URL is fetched without its
            // marker.
            Response response = fetch(key);
            // Failed or bodyless answers are closed and left to the WebView; offline, OkHttp
            // answers a cache miss under FORCE_CACHE with 504, which ends here.
            if (!response.isSuccessful() || response.body() == null) {
                response.close();
                return null;
            }
            CacheStore.getInstance().add(key);
            // MIME comes from the key's extension, falling back to application/octet-stream.
            String mime = MimeUtils.getMimeTypeFromUrl(key);
            // A null network response means OkHttp answered wholly from the cache.
            Logger.log("interceptUrl " + key + " fromCache = " + (response.networkResponse() == null));
            // The open body stream goes to the WebView; the response is not closed here.
            return new WebResourceResponse(mime == null ? "application/octet-stream" : mime, "UTF-8",
                    response.body().byteStream());
        } catch (IOException e) {
            Logger.log("interceptUrl error " + e.getMessage() + " url: " + key);
            return null;
        }
    }

    private Response fetch(String url) throws IOException {
        // Headers.of takes the header map's contents at call time.
        Request.Builder request = new Request.Builder().url(url).headers(Headers.of(headers));
        if (!online) {
            request.cacheControl(CacheControl.FORCE_CACHE);
        }
        return httpClient.newCall(request.build()).execute();
    }

    @Override
    public void onPageLoaded(WebView view, String url) {
        Logger.log("onPageLoaded " + url);
    }

    @Override
    public void saveResource(String url, String key) {
        try {
            // The URL is fetched, but the separate key is what gets recorded.
            Response response = fetch(url);
            if (response.isSuccessful()) {
                // the cache stores the answer only once its body has been read to the end
                response.body().source().readAll(Okio.blackhole());
                CacheStore.getInstance().add(key);
            }
            // Closed for every answer, including unsuccessful ones.
            response.close();
        } catch (IOException e) {
            Logger.log("saveResource error " + e.getMessage() + " url: " + url);
        }
    }

    @Override
    public void postRequest(String pageUrl, Map<String, String> postMethodHeaders, String data) {
        // A null body is stored as empty so loadUrlWithHeaders still posts the page.
        postData.put(pageUrl, data == null ? "" : data);
        if (postMethodHeaders != null) {
            // Merged into the headers that fetch sends on every cached request, not only on the
            // post.
            headers.putAll(postMethodHeaders);
        }
    }

    /**
     * A page that a post body was given for is posted, any other loaded with the headers.
     */
    @Override
    public void loadUrlWithHeaders(WebView webView, String url, Map<String, String> postMethodHeaders) {
        // remove makes each body one-shot: a second load of the same URL is a plain GET with
        // headers.
        String body = postData.remove(url);
        if (body != null) {
            // getBytes uses the platform's default charset.
            webView.postUrl(url, body.getBytes());
        } else {
            webView.loadUrl(url, postMethodHeaders == null ? new HashMap<String, String>() : postMethodHeaders);
        }
    }

    @Override
    public void clearCache() {
        try {
            // Removes the disk entries; the in-memory records are cleared even when this fails.
            httpClient.cache().evictAll();
        } catch (IOException e) {
            Logger.log("clearCache error " + e.getMessage());
        }
        CacheStore.getInstance().clear();
    }

    @Override
    public void setOnline(boolean networkOnline) {
        online = networkOnline;
    }

    @Override
    public InputStream openCachedStream(String key) {
        return CacheReader.openCachedStream(cacheDir, key);
    }

    @Override
    public void reset() {
        // Clears only the records; disk entries stay and can still be served.
        CacheStore.getInstance().clear();
    }

    @Override
    public File getCacheDir() {
        return cacheDir;
    }

    @Override
    public void setHeaders(Map<String, String> headers) {
        this.headers.clear();
        if (headers != null) {
            this.headers.putAll(headers);
        }
    }

    @Override
    public OkHttpClient getHttpClient() {
        return httpClient;
    }

    /**
     * Fetches the rule's panorama images into the cache on a worker thread, after the delay.
     */
    @Override
    public void cachePanoramas() {
        // Items are read now, so a later setRule does not change a prefetch already started.
        final List<CacheSettingBean.CacheData.CacheSection.CacheItemList.CacheItem> items = getItems();
        if (items == null) {
            return;
        }
        new Thread(() -> {
            try {
                // An interrupt during the wait cancels the whole prefetch.
                Thread.sleep(delay);
            } catch (InterruptedException e) {
                return;
            }
            for (CacheSettingBean.CacheData.CacheSection.CacheItemList.CacheItem item : items) {
                // Defaults are always on here, so image URLs with a usual extension qualify even
                // when the client's options are off.
                String key = keyBuilder.buildKey(item.getImageUrl(), proxyUtils, true);
                if (key != null) {
                    // The key is both fetched and recorded, so marked URLs are prefetched without
                    // their marker.
                    saveResource(key, key);
                }
            }
        }, "vr_cache_panoramas").start();
    }

    @Override
    public void setRule(CacheSettingBean.CacheData data) {
        this.data = data;
    }

    public static class Builder {
        private final Context context;
        private int delay;
        private long timeout;
        private CacheKeyBuilder keyBuilder;
        private ProxyUrlUtils proxyUtils;
        private boolean defaultOptions;
        private SSLSocketFactory sslSocketFactory;
        private X509TrustManager trustManager;

        public Builder(Context context) {
            // Keeps the application context when there is one, so the builder need not hold an
            // activity.
            this.context = context.getApplicationContext() != null ? context.getApplicationContext() : context;
        }

        /**
         * Milliseconds before the panorama prefetch starts.
         */
        public Builder setDelay(int delay) {
            this.delay = delay;
            return this;
        }

        /**
         * Seconds a cached resource stays fresh.
         */
        public Builder setTimeout(long timeout) {
            this.timeout = timeout;
            return this;
        }

        public Builder setKeyBuilder(CacheKeyBuilder keyBuilder) {
            this.keyBuilder = keyBuilder;
            return this;
        }

        public Builder setProxyUtils(ProxyUrlUtils proxyUtils) {
            this.proxyUtils = proxyUtils;
            return this;
        }

        /**
         * Also caches the usual static resources (scripts, styles, images) by their extension.
         */
        public Builder setOptions() {
            this.defaultOptions = true;
            return this;
        }

        public Builder setSsl(SSLSocketFactory sslSocketFactory, X509TrustManager trustManager) {
            this.sslSocketFactory = sslSocketFactory;
            this.trustManager = trustManager;
            return this;
        }

        public CacheClient build() {
            return new CacheClient(this);
        }
    }
}
