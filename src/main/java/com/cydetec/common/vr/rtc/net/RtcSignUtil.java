/*
 * Builds the signature value for the voice sign request. buildVoiceSign collects the three request
 * values and passes them to buildSignature, along with the app id, the time in seconds, a fixed
 * path and POST. buildSignature sorts the params into a URL-encoded query and takes its CRC32. It
 * joins that with method and url in key order and hashes the result with SignHasher under an
 * MD5-derived key. The upper-case hash is joined as appId:hash:seconds and Base64-encoded.
 */
package com.cydetec.common.vr.rtc.net;

import android.support.annotation.NonNull;
import android.util.Base64;
import android.util.Log;

import com.cydetec.common.vr.base.VrSdk;

import java.net.URLEncoder;
import java.nio.charset.StandardCharsets;
import java.security.MessageDigest;
import java.util.Arrays;
import java.util.HashMap;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.Map;
import java.util.zip.CRC32;

public class RtcSignUtil {

    public static String buildVoiceSign(String token, String voiceId, String voiceChannel) {
        Map<String, Object> map = new HashMap<>();
        map.put("token", token);
        map.put("voice_id", voiceId);
        map.put("voice_channel", voiceChannel);
        // Whole seconds; the same value feeds both the signing key and the returned string.
        long secondTime = System.currentTimeMillis() / 1000;
        String appId = VrSdk.getAppId();
        String hexSign = buildSignature(VrSdk.getAppId(), secondTime, "/sdk/live/voice/sign.json", "POST", map);
        String baseSign = appId + ":" + hexSign + ":" + secondTime;
        baseSign = base64Encode(baseSign);
        return baseSign;
    }

    private static String base64Encode(String rawString) {
        byte[] bytes = Base64.encode(rawString.getBytes(), Base64.NO_WRAP);
        return new String(bytes);
    }

    private static String buildSignature(String appId, long secondTime, @NonNull String path, @NonNull String requestMethod, Map<String, Object> params) {
        LinkedHashMap<String, Object> linkedHashMap = new LinkedHashMap<>();
        linkedHashMap.put("method", requestMethod.toUpperCase());
        linkedHashMap.put("url", path);
        // With null or empty params no body_crc32 entry is added, and only method and url are
        // signed.
        if (params != null && params.size() > 0) {
            linkedHashMap.put("body_crc32", crc32(buildQuery(sortedParams(params))));
        }
        String[] elements = new String[linkedHashMap.size()];
        String[] array = new String[linkedHashMap.size()];
        int i = 0;
        for (String key : linkedHashMap.keySet()) {
            array[i++] = key;
        }
        // Sorted keys come out as body_crc32, method, url, joined with no separators, e.g.
        // body_crc32=123method=POSTurl=/sdk/live/voice/sign.json.
        Arrays.sort(array);
        for (int i_ = 0; i_ < array.length; i_++) {
            elements[i_] = array[i_] + "=" + linkedHashMap.get(array[i_]);
        }
        try {
            String canonicalRequest = implode(elements);
            // The key is the upper-case hex MD5 of app id, app key and seconds run together; any
            // exception makes the method return "".
            String signingKey = md5(appId + VrSdk.getAppKey() + secondTime).toUpperCase();
            return SignHasher.hash(canonicalRequest, signingKey).toUpperCase();
        } catch (Exception e) {
            e.printStackTrace();
        }
        return "";
    }

    private static String implode(@NonNull String[] arrays) {
        StringBuilder sb = new StringBuilder();
        for (String array : arrays) {
            sb.append(array);
        }
        Log.d("sssssimplode", sb.toString());
        return sb.toString();
    }

    /**
     * Gives lower-case hex, two digits per byte: a byte of -5 becomes 251, then "fb", and 10
     * becomes "0a" through the zero pad; returns "" if MD5 is unavailable.
     */
    private static String md5(String s) {
        try {
            MessageDigest digest = MessageDigest.getInstance("MD5");
            digest.update(s.getBytes(StandardCharsets.UTF_8));
            byte[] messageDigest = digest.digest();
            StringBuffer hexString = new StringBuffer();
            for (int i = 0; i < messageDigest.length; i++) {
                int toPositiveInt = messageDigest[i];
                if (toPositiveInt < 0) {
                    toPositiveInt += 256;
                }
                if (toPositiveInt < 16) {
                    hexString.append("0");
                }
                hexString.append(Integer.toHexString(toPositiveInt));
            }
            return hexString.toString();
        } catch (Exception e) {
            e.printStackTrace();
        }
        return "";
    }

    /**
     * Returns the unsigned CRC32 as a long in 0 to 2^32-1, computed over the string's bytes in the
     * platform default charset.
     */
    private static long crc32(String content) {
        CRC32 crc32 = new CRC32();
        crc32.reset();
        crc32.update(content.getBytes());
        return crc32.getValue();
    }

    /**
     * Encodes each key and value as UTF-8 and joins them with &, e.g.
     * token=a&voice_channel=b&voice_id=c, then drops the trailing &; an empty map fails in
     * substring and yields "".
     */
    private static String buildQuery(Map<String, Object> params) {
        String paramString = "";
        try {
            for (Map.Entry<String, Object> entry : params.entrySet()) {
                paramString += (URLEncoder.encode(entry.getKey(), "UTF-8") + "=" + URLEncoder.encode(entry.getValue().toString(), "UTF-8") + "&");
            }
            paramString = paramString.substring(0, paramString.length() - 1);
        } catch (Exception e) {
            e.printStackTrace();
        }
        return paramString;
    }

    /**
     * Rebuilds params in ascending key order so the query comes out in a fixed order, and turns
     * null values into "" so buildQuery can call toString on each.
     */
    private static LinkedHashMap<String, Object> sortedParams(@NonNull Map<String, Object> params) {
        String[] key_array = new String[params.size()];
        LinkedHashMap<String, Object> orderedParams = new LinkedHashMap<>();
        int y = 0;
        for (String key : params.keySet()) {
            key_array[y++] = key;
        }
        Arrays.sort(key_array);
        for (int j = 0; j < key_array.length; j++) {
            Object tmp = params.get(key_array[j]);
            if (null == tmp) {
                tmp = "";
            }
            orderedParams.put(key_array[j], tmp);
        }
        return orderedParams;
    }

}
