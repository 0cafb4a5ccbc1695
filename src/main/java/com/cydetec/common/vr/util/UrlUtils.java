/*
 * String-level URL helpers for host and registrable-domain lookup, percent-decoding and detection,
 * and query handling. Query parsing splits on '?', '&' and '=' by hand without decoding, so
 * getQueryParams returns raw keys and values and never null. The strip helpers return the text
 * before the first '?'.
 */
package com.cydetec.common.vr.util;

import android.net.Uri;
import android.support.annotation.Nullable;
import android.text.TextUtils;

import java.io.UnsupportedEncodingException;
import java.net.URLDecoder;
import java.util.HashMap;
import java.util.Map;

import okhttp3.internal.publicsuffix.PublicSuffixDatabase;

/**
 * Url解析工具
 */
public class UrlUtils {

    public static String parseHost(String url) {
        if (TextUtils.isEmpty(url)) return "";
        // Uri.getHost gives null when the URL has no host part, so only empty input returns "".
        return Uri.parse(url).getHost();
    }

    public static String getEffectiveDomain(String url) {
        if (TextUtils.isEmpty(url)) return "";

        try {
            String hostname = parseHost(url);
            PublicSuffixDatabase publicSuffixDatabase = new PublicSuffixDatabase();
            // Host "a.b.example.co.uk" gives "example.co.uk". A null result or any thrown error
            // yields "".
            String domain = publicSuffixDatabase.getEffectiveTldPlusOne(hostname);
            return domain == null ? "" : domain;
        } catch (Exception e) {
            e.printStackTrace();
            return "";
        }
    }

    @Nullable
    public static String decodeUrl(String url) {
        if (url == null) return null;

        try {
            // This also turns '+' into a space. A malformed escape such as "%zz" throws
            // IllegalArgumentException and yields null.
            return URLDecoder.decode(url, "UTF-8");
        } catch (UnsupportedEncodingException | IllegalArgumentException ignored) {
            return null;
        }
    }

    /**
     * True when the URL holds %-escapes, e.g. "https%3A%2F%2Fhost%2Fa.png".
     */
    public static boolean isEncodedUrl(String url) {
        return url != null && url.matches("(?s).*%[0-9a-fA-F]{2}.*");
    }

    public static Map<String, String> getQueryParams(String url) {
        Map<String, String> params = new HashMap<>();
        String query = extractQuery(url);
        if (query == null) return params;

        return parseQueryParams(query);
    }

    public static String getBaseUrlLowerCase(String url) {
        url = url.trim().toLowerCase();
        if (!url.contains("?")) {
            return url;
        }

        // String.split drops trailing empty strings, so "a?b=1" returns "a", but "a?" yields a
        // one-element array and returns "".
        String[] urlAndQuery = url.split("[?]");

        if (url.length() > 0 && urlAndQuery.length > 1 && urlAndQuery[0] != null) {
            return urlAndQuery[0];
        }

        return "";

    }

    public static String stripQuery(String url) {
        if (!url.contains("?")) {
            return url;
        }

        String[] urlAndQuery = url.split("[?]");
        if (urlAndQuery[0] != null) return urlAndQuery[0];

        return "";
    }

    private static Map<String, String> parseQueryParams(String query) {
        Map<String, String> params = new HashMap<>();

        if (query == null) return params;

        String[] keyValStringArr = query.split("[&]");
        for (String keyVal : keyValStringArr) {
            // Only the first two '=' pieces count: "d=e=f" stores d -> e, "c" stores c -> "", and
            // "=x" stores an empty key. A repeated key keeps its last value.
            String[] keyValArr = keyVal.split("[=]");
            if (keyValArr.length > 1) {
                params.put(keyValArr[0], keyValArr[1]);
            } else if (!"".equals(keyValArr[0])) {
                params.put(keyValArr[0], "");
            }
        }

        return params;
    }

    /**
     * 获得URL参数
     */
    private static String extractQuery(String url) {
        if (url == null) return null;

        url = url.trim();
        String[] urlAndQuery = url.split("[?]");

        // Only the text between the first and second '?' is returned, so "a?b=1?c=2" gives "b=1",
        // while "a?" gives null.
        if (url.length() > 1 && urlAndQuery.length > 1 && urlAndQuery[1] != null) {
            return urlAndQuery[1];
        }

        return null;

    }
}
