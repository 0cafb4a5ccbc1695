package com.cydetec.common.vr.proxy;

import android.net.Uri;
import android.text.TextUtils;

import java.util.HashSet;
import java.util.Locale;
import java.util.Set;

/**
 * Decides which resources the web cache keeps and the key it keeps them under: the URL without
 * the cache marker. Resources are kept when they carry the marker, or, with the default options
 * on, when their file extension is a known static type or one added here.
 */
public class CacheKeyBuilder {
    private static final String[] DEFAULT_EXTENSIONS = {"js", "css", "png", "jpg", "jpeg", "webp", "gif", "json", "mp3"};
    private final Set<String> extensions = new HashSet<>();

    public CacheKeyBuilder addExtension(String extension) {
        extensions.add(extension.toLowerCase(Locale.US));
        return this;
    }

    /**
     * Null when the URL is not to be cached.
     */
    public String buildKey(String url, ProxyUrlUtils proxyUtils, boolean useDefaults) {
        if (TextUtils.isEmpty(url) || !url.startsWith("http")) {
            return null;
        }
        if (proxyUtils != null && proxyUtils.isProxyUrl(url)) {
            return proxyUtils.stripProxyKey(url);
        }
        String path = Uri.parse(url).getPath();
        int dot = path == null ? -1 : path.lastIndexOf('.');
        if (dot < 0) {
            return null;
        }
        String ext = path.substring(dot + 1).toLowerCase(Locale.US);
        if (extensions.contains(ext)) {
            return url;
        }
        if (useDefaults) {
            for (String e : DEFAULT_EXTENSIONS) {
                if (e.equals(ext)) {
                    return url;
                }
            }
        }
        return null;
    }
}
