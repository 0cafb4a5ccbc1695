/*
 * Builds an HMAC-SHA256 Authorization header value for gateway requests. createAuthorizationStr
 * makes a random nonce and a millisecond timestamp, joins the sorted query parameters, assembles a
 * canonical string, signs it with the secret through sign, and writes key id, nonce, timestamp and
 * signature in the "LJ-HMAC-SHA256" header form. LJGatewayConfigApiHolder exposes a default
 * LJGatewayConfigApi supplying the debug flag and the credential pair.
 */
package com.ke.httpserver.gateway;

import android.support.annotation.NonNull;
import android.text.TextUtils;
import android.util.Base64;

import com.ke.httpserver.LJQTools;
import com.ke.httpserver.upload.LJQUploadUtils;
import com.cydetec.common.vr.util.cache.Md5Utils;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.Map;
import java.util.UUID;

import javax.crypto.Mac;
import javax.crypto.spec.SecretKeySpec;

public class LJGatewayAuthUtils {

    public static class LJGatewayConfigApiHolder {
        /**
         * Public, static and not final, so callers can assign another LJGatewayConfigApi; isDebug
         * defers to LJQUploadUtils.isDebugEvn.
         */
        public static LJGatewayConfigApi sGatewayConfigApiImpl = new LJGatewayConfigApi() {
            @Override
            public boolean isDebug() {
                return LJQUploadUtils.isDebugEvn();
            }

            @Override
            @NonNull
            public String getAccessKeyId() {
                return "YOUR_ACCESS_KEY_ID";
            }

            @Override
            @NonNull
            public String getAccessKeySecret() {
                return "YOUR_ACCESS_KEY_SECRET";
            }
        };
    }

    /**
     * Only the two keys are checked; a null method or host is appended as the text "null", and
     * path is expected without a leading slash since one is added, so "api/x" signs as "/api/x".
     */
    public static String createAuthorizationStr(String accessKeyId, String accessKeySecret, String method, String path, String host, Map<String, String> queryParameterMap) {
        if (TextUtils.isEmpty(accessKeyId) || TextUtils.isEmpty(accessKeySecret)) {
            return null;
        }

        // 1、生成 nonce
        String nonce = Md5Utils.md5(UUID.randomUUID().toString());

        // 2、组织Path
        String signPath = "/" + path;

        // 3、组织query的字符串
        String queryParametersString = null;
        // Whole "key=value" strings are sorted in natural String order, not by key alone, and
        // values are not encoded: {b=2, a=1} gives "a=1&b=2", and "a-b=2" sorts before "a=1"
        // because '-' is below '='.
        if (null != queryParameterMap && !queryParameterMap.isEmpty()) {
            List<String> list = new ArrayList<>();
            for (Map.Entry<String, String> entry : queryParameterMap.entrySet()) {
                list.add(entry.getKey() + "=" + entry.getValue());
            }
            Object[] arr = list.toArray();
            Arrays.sort(arr);
            StringBuilder builder = new StringBuilder();
            for (int i = 0; i < arr.length; i++) {
                builder.append(arr[i].toString());
                if (i != arr.length - 1) {
                    builder.append("&");
                }
            }
            queryParametersString = builder.toString();
        }

        // 4、 当前时间
        String timestamp = "" + System.currentTimeMillis();

        // Fields are in alphabetical key order, and query is omitted when there are no parameters.
        // Example: "accessKeyId=K&host=h&method=GET&nonce=N&path=/p&timestamp=T".
        StringBuilder buffer = new StringBuilder();
        buffer.append("accessKeyId=");
        buffer.append(accessKeyId);
        buffer.append("&");
        buffer.append("host=");
        buffer.append(host);
        buffer.append("&");
        buffer.append("method=");
        buffer.append(method);
        buffer.append("&");
        buffer.append("nonce=");
        buffer.append(nonce);
        buffer.append("&");
        buffer.append("path=");
        buffer.append(signPath);
        if (!TextUtils.isEmpty(queryParametersString)) {
            buffer.append("&");
            buffer.append("query=");
            buffer.append(queryParametersString);
        }
        buffer.append("&");
        buffer.append("timestamp=");
        buffer.append(timestamp);

        // If signing fails, sign returns its initial empty value and the header is still built.
        String signature = sign(buffer.toString(), accessKeySecret);
        StringBuilder authorizationBuffer = new StringBuilder();
        // Result looks like "LJ-HMAC-SHA256 accessKeyId=K; nonce=N; timestamp=T; signature=S; "
        // including the trailing "; ".
        authorizationBuffer.append("LJ-HMAC-SHA256");
        authorizationBuffer.append(" ");
        authorizationBuffer.append("accessKeyId=");
        authorizationBuffer.append(accessKeyId);
        authorizationBuffer.append("; ");
        authorizationBuffer.append("nonce=");
        authorizationBuffer.append(nonce);
        authorizationBuffer.append("; ");
        authorizationBuffer.append("timestamp=");
        authorizationBuffer.append(timestamp);
        authorizationBuffer.append("; ");
        authorizationBuffer.append("signature=");
        authorizationBuffer.append(signature);
        authorizationBuffer.append("; ");
        return authorizationBuffer.toString();
    }

    /**
     * Both key and text are turned into bytes with the platform default charset; the 32-byte
     * digest encodes to 44 Base64 characters, and the newline that Base64.DEFAULT appends is
     * removed.
     */
    private static String sign(String str, String key) {
        String reset = "";
        try {
            Mac mac = Mac.getInstance("HmacSHA256");
            SecretKeySpec key_shuffle = new SecretKeySpec(key.getBytes(), "HmacSHA256");
            mac.init(key_shuffle);
            byte[] buf = mac.doFinal(str.getBytes());
            reset = Base64.encodeToString(buf, Base64.DEFAULT);
            reset = reset.replaceAll("\n", "");
        } catch (Exception e) {
            e.printStackTrace();
            LJQTools.w("HmacSHA256 signature error: " + e.getMessage());
        }
        return reset;
    }
}
