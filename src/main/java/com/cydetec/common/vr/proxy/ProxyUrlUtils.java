/*
 * Detects and removes a marker query parameter, named at construction, that flags a URL for the
 * proxy cache. isProxyUrl decides whether the parameter is present, and stripProxyKey relies on it
 * before cutting the bare key out of the URL string by plain text matching. The two private host
 * helpers normalise hostnames into a set by dropping dots and lowercasing.
 */
package com.cydetec.common.vr.proxy;

import android.net.Uri;
import android.text.TextUtils;

import com.cydetec.common.vr.cache.Logger;

import java.util.HashSet;

public class ProxyUrlUtils {

    public static final String CACHE_TAG = "realseeproxycache";
    public static final String QUERY_PREFIX = "?";
    public static final String PARAM_SEPARATOR = "&";
    public static final String EMPTY_VALUE = "";
    public static final String EMPTY_SUFFIX = "";

    private final String cacheKeyParam;

    public ProxyUrlUtils(String cacheKeyParam) {
        this.cacheKeyParam = cacheKeyParam;
    }


    private static void addNormalizedHost(HashSet<String> set, String fullHost) {
        if (TextUtils.isEmpty(fullHost)) {
            return;
        }
        String s = fullHost.replace(".", "").toLowerCase().trim();
        set.add(s);
    }

    private static void removeNormalizedHost(HashSet<String> set, String fullHost) {
        if (TextUtils.isEmpty(fullHost)) {
            return;
        }
        String s = fullHost.replace(".", "").toLowerCase().trim();
        set.remove(s);
    }


    /**
     * Returns true when the parameter is present, even with an empty value. Opaque URIs such as
     * "mailto:x" make getQueryParameter throw, which is logged and treated as false.
     */
    public boolean isProxyUrl(String originURL) {
        if (TextUtils.isEmpty(originURL)) {
            return false;
        }
        originURL = originURL.toLowerCase().trim();
        Uri originUri = Uri.parse(originURL);

        String valueB = null;
        try {
            valueB = originUri.getQueryParameter(cacheKeyParam);
        } catch (UnsupportedOperationException e) {
            Logger.log(String.format("UnsupportedOperationException error:%s  url: %s", e.getLocalizedMessage(), originURL));
        }

        if (valueB != null) {
            return true;
        }
        return false;
    }


    /**
     * With key k, the three cases give: "a/b?k" → "a/b", "a/b?k&x=1" → "a/b?x=1", and
     * "a/b?x=1&k&y=2" → "a/b?x=1&y=2". Only the bare key is cut. A form like "&k=v" leaves the
     * index at -1 and returns the URL unchanged.
     */
    public String stripProxyKey(String originURL) {
        if (isProxyUrl(originURL)) {
            if (originURL.endsWith(QUERY_PREFIX + cacheKeyParam)) {
                return originURL.replace("" + QUERY_PREFIX + cacheKeyParam, EMPTY_VALUE);
            } else if (originURL.contains(QUERY_PREFIX + cacheKeyParam + PARAM_SEPARATOR)) {
                int i = originURL.indexOf(QUERY_PREFIX + cacheKeyParam + PARAM_SEPARATOR);
                // i+1 keeps the "?", and i+2+length skips the key and its trailing "&", so the
                // next parameter follows the "?" directly.
                return originURL.substring(0, i + 1) + originURL.substring(i + 2 + cacheKeyParam.length());
            } else if (originURL.contains(PARAM_SEPARATOR + cacheKeyParam)) {
                String marker = PARAM_SEPARATOR + cacheKeyParam;
                int i = originURL.endsWith(marker) ? originURL.length() - marker.length() : originURL.indexOf(marker + PARAM_SEPARATOR);
                return i < 0 ? originURL : originURL.substring(0, i) + originURL.substring(i + marker.length());
            }
        }
        return originURL;
    }
}
