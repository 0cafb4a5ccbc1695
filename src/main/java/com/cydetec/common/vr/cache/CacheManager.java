/*
 * Provides the process-wide cache front end, a lazily created singleton that forwards most
 * CacheInterceptor calls to a delegate built from a CacheClient.Builder. While no delegate exists,
 * those calls return null or do nothing. loadConfig parses JSON settings, stores the raw string
 * and passes the parsed bean to applySettings. applySettings builds the delegate only when the
 * config's autoplay flag is on and a Context is given, then applies the data rule. The settings,
 * the enabled flag and the delegate are shared state replaced on each load.
 */
package com.cydetec.common.vr.cache;

import android.annotation.TargetApi;
import android.content.Context;
import android.os.Build;
import android.os.Handler;
import android.webkit.WebResourceRequest;
import android.webkit.WebResourceResponse;
import android.webkit.WebView;

import com.google.gson.Gson;
import com.cydetec.common.vr.base.VrSdk;
import com.cydetec.common.vr.bean.CacheSettingBean;
import com.cydetec.common.vr.cache.CacheClient.Builder;
import com.cydetec.common.vr.proxy.CacheKeyBuilder;
import com.cydetec.common.vr.proxy.ProxyUrlUtils;
import com.cydetec.common.vr.logging.VrLog;

import java.io.File;
import java.io.InputStream;
import java.util.Map;

import okhttp3.OkHttpClient;

public class CacheManager implements CacheInterceptor {
    /**
     * volatile so the double-checked lock in getInstance publishes a fully constructed object to
     * other threads.
     */
    private static volatile CacheManager instance;
    /**
     * Delegate for the forwarding methods; null until applySettings builds one, and cleared again
     * at the start of loadConfig.
     */
    private CacheInterceptor impl;
    private boolean enabled = false;
    private CacheSettingBean settings;

    public CacheSettingBean getSettings() {
        return settings;
    }

    public void setBuilder(Builder builder) {
        // A null builder leaves the current delegate in place.
        if (builder != null) {
            impl = builder.build();
        }
    }

    public static CacheManager getInstance() {
        if (instance == null) {
            synchronized (CacheManager.class) {
                if (instance == null) {
                    instance = new CacheManager();
                }
            }
        }
        return instance;
    }

    @Override
    @TargetApi(Build.VERSION_CODES.LOLLIPOP)
    public WebResourceResponse interceptRequest(WebResourceRequest request) {
        if (impl == null) return null;
        return impl.interceptRequest(request);
    }

    @Override
    public WebResourceResponse interceptUrl(String url) {
        if (impl == null) return null;
        return impl.interceptUrl(url);
    }

    @Override
    public void onPageLoaded(WebView view, String url) {
        if (impl == null) return;
        impl.onPageLoaded(view, url);
    }

    @Override
    public void saveResource(String url, String key) {
        if (impl == null) return;
        impl.saveResource(url, key);
    }

    @Override
    public void postRequest(String url, Map<String, String> headers, String postData) {
        if (impl == null) return;
        impl.postRequest(url, headers, postData);
    }

    @Override
    public void loadUrlWithHeaders(WebView webView, String url, Map<String, String> headers) {
        if (impl == null) return;
        impl.loadUrlWithHeaders(webView, url, headers);
    }

    @Override
    public void clearCache() {
        if (impl == null) return;
        impl.clearCache();
    }

    @Override
    public void setOnline(boolean status) {
        if (impl == null) return;
        impl.setOnline(status);
    }

    @Override
    public InputStream openCachedStream(String key) {
        if (impl == null) return null;
        return impl.openCachedStream(key);
    }

    @Override
    public void reset() {
        // Clears the shared CacheStore directly rather than through the delegate, so it runs even
        // when no delegate has been built.
        CacheStore.getInstance().clear();
    }

    @Override
    public File getCacheDir() {
        if (impl == null) return null;
        return impl.getCacheDir();
    }

    @Override
    public void setHeaders(Map<String, String> headers) {
        if (impl != null) {
            impl.setHeaders(headers);
        }
    }

    public CacheClient getCacheClient() {
        if (impl != null) {
            // The cast assumes the delegate is a CacheClient; any other CacheInterceptor held here
            // would throw ClassCastException.
            return (CacheClient) impl;
        }
        return null;
    }

    @Override
    public void setRule(CacheSettingBean.CacheData data) {
        if (impl == null || data == null) return;
        impl.setRule(data);
    }

    /**
     * 设置配置
     */
    public void loadConfig(String settingString, Context context) {
        // Dropping the old delegate first means a parse failure below leaves caching off rather
        // than running on stale settings.
        if (impl != null) {
            impl = null;
            enabled = false;
        }
        try {
            Gson gson = new Gson();
            CacheSettingBean setting = gson.fromJson(settingString, CacheSettingBean.class);
            if (setting != null && setting.getData() != null) {
                // The raw JSON string is stored, not the parsed bean, and the save result is only
                // logged.
                VrLog.d("%s to save config success %s", "vr_cache", VrSdk.getCacheDb().saveCache(null, null, settingString));
            }
            // Called even when data is missing, so a payload with only a config still switches
            // caching on or off.
            applySettings(context, setting);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    public void applySettings(Context context, CacheSettingBean settings) {
        if (settings == null) return;
        this.settings = settings;
        CacheSettingBean.CacheConfig config = this.settings.getConfig();
        if (config != null) {
            // autoPlay decides whether caching is on; when it is false no delegate is built, and
            // after loadConfig the delegate stays null.
            enabled = config.getAutoPlay();
            if (enabled) {
                String baseUrl = config.getLabels().getSecondary();
                int delay = config.getDelay();
                long timeout = config.getTimeout();
                CacheKeyBuilder keyBuilder = new CacheKeyBuilder();
                keyBuilder.addExtension("obj").addExtension("at3d");
                // Without a Context no delegate is built, yet enabled stays true, so isEnabled can
                // report true while every forwarding call is a no-op.
                if (context != null) {
                    setBuilder(
                            new Builder(context)
                                    .setDelay(delay)
                                    .setTimeout(timeout)
                                    .setKeyBuilder(keyBuilder)
                                    .setProxyUtils(new ProxyUrlUtils(baseUrl))
                                    .setOptions()
                                    .setSsl(
                                            SslUtils.getSSLSocketFactory(),
                                            SslUtils.getTrustManager()
                                    )
                    );
                }
            }
        }
        // The rule is set only after the delegate exists; setRule also ignores null data.
        if (config != null && enabled && context != null) {
            setRule(this.settings.getData());
        }
    }

    /**
     * 缓存资源
     */
    @Override
    public void cachePanoramas() {
        VrLog.d("%s cachePanoramas", "vr_cache");
        if (settings == null || impl == null) return;
        CacheSettingBean.CacheConfig config = settings.getConfig();
        if (config == null) return;
        int maxSize = config.getMaxSize();
        // getMaxSize is used as the postDelayed delay in milliseconds. For example, 2000 runs the
        // delegate's caching about two seconds later, while 0 or a negative value runs it at once
        // on the caller's thread.
        if (maxSize > 0) {
            // new Handler() binds to the calling thread's Looper, so this method must be called
            // from a thread that has one, such as the main thread.
            new Handler().postDelayed(new Runnable() {
                @Override
                public void run() {
                    // The delegate is read again when the task runs, since loadConfig may have
                    // cleared or replaced it during the delay.
                    CacheInterceptor current = impl;
                    if (current == null) return;
                    current.cachePanoramas();
                }
            }, maxSize);
        } else {
            impl.cachePanoramas();
        }
    }

    public boolean isEnabled() {
        return enabled;
    }

    public void setEnabled(boolean enabled) {
        this.enabled = enabled;
    }

    @Override
    public OkHttpClient getHttpClient() {
        if (impl == null) return null;
        return impl.getHttpClient();
    }
}
