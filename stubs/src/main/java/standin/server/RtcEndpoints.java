/*
 * Answers the voice sign route on two hosts. sign() checks the form fields, decodes the
 * authorization header into app id, hex signature and seconds, looks up the key that registerApp
 * stored, rejects a stale time and recomputes the HMAC. On a match it derives an identifier from
 * the app id and token, plus a user signature that expires a day later. Every answer is HTTP 200,
 * with the outcome in code.
 */
package standin.server;

import java.net.URLEncoder;
import java.nio.charset.StandardCharsets;
import java.security.MessageDigest;
import java.util.Base64;
import java.util.Map;
import java.util.TreeMap;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.atomic.AtomicInteger;
import java.util.zip.CRC32;

import javax.crypto.Mac;
import javax.crypto.spec.SecretKeySpec;

/**
 * Stand-in for the RTC voice sign service (client.example and test3-client.example,
 * POST /sdk/live/voice/sign.json). It checks the request's sign the way RtcSignUtil makes it, with
 * the key of the app registered by registerApp, and answers an identifier and a user signature
 * made from the request's values. The TRTC collectors are DigEndpoints'.
 */
public final class RtcEndpoints {
    static final String SIGN_PATH = "/sdk/live/voice/sign.json";
    private static final long SIGN_WINDOW_SECONDS = 300;
    private static final long SIG_LIFETIME_SECONDS = 86400;
    private static final String TRTC_APP_ID = "1400240464";
    private static final String BYPASS_APP_ID = "1254236265";
    private static final String BYPASS_BIZ_ID = "17403";
    private static final Map<String, String> APP_KEYS = new ConcurrentHashMap<>();
    private static final AtomicInteger REQUESTS = new AtomicInteger();

    private RtcEndpoints() {
    }

    /** The app key the sign service checks an app's requests with, as the app's registration gives it. */
    public static void registerApp(String appId, String appKey) {
        APP_KEYS.put(appId, appKey);
    }

    static void register(StandInServer server) {
        for (String host : new String[]{"client.example", "test3-client.example"}) {
            server.route(host, "POST", SIGN_PATH, RtcEndpoints::sign);
        }
    }

    private static StandInServer.Response sign(StandInServer.Request request) throws Exception {
        Map<String, String> form = request.form();
        String token = form.get("token");
        String voiceId = form.get("voice_id");
        String channel = form.get("voice_channel");
        if (token == null || token.isEmpty() || voiceId == null || voiceId.isEmpty()) {
            return signAnswer(40001, "token or voice_id missing", null);
        }
        String[] sign = decodeSign(request.headers.get("authorization"));
        String appId = request.headers.get("x-app-id");
        if (sign == null || !sign[0].equals(appId)) {
            return signAnswer(40101, "sign malformed", null);
        }
        String appKey = APP_KEYS.get(appId);
        if (appKey == null) {
            return signAnswer(40301, "unknown app " + appId, null);
        }
        long seconds = Long.parseLong(sign[2]);
        long now = System.currentTimeMillis() / 1000;
        // With sign seconds 1000 and now 1400 the difference is 400, above 300, so the answer is
        // 40102.
        if (Math.abs(now - seconds) > SIGN_WINDOW_SECONDS) {
            return signAnswer(40102, "sign expired", null);
        }
        Map<String, String> params = new TreeMap<>();
        params.put("token", token);
        params.put("voice_id", voiceId);
        params.put("voice_channel", channel == null ? "" : channel);
        // The expected hex is upper-cased and compared exactly, so only an upper-case signature
        // matches.
        String expected = hmac(canonical(params), md5(appId + appKey + seconds).toUpperCase()).toUpperCase();
        if (!expected.equals(sign[1])) {
            return signAnswer(40103, "sign mismatch", null);
        }
        String identifier = "vr_" + md5(appId + ":" + token).substring(0, 16);
        long expire = now + SIG_LIFETIME_SECONDS;
        String userSig = hmac(identifier + ":" + voiceId + ":" + expire, appKey);
        String data = "{\"identifier\":\"" + identifier + "\",\"user_sig\":\"" + userSig + "\",\"user_id\":\""
                + identifier + "\",\"expire_time\":\"" + expire + "\",\"config\":{\"vendor\":\"trtc\",\"app_id\":\""
                + TRTC_APP_ID + "\",\"bypass\":{\"app_id\":\"" + BYPASS_APP_ID + "\",\"biz_id\":\"" + BYPASS_BIZ_ID + "\"}}}";
        return signAnswer(0, "ok", data);
    }

    private static StandInServer.Response signAnswer(int code, String status, String data) {
        return StandInServer.Response.json(200, "{\"request_id\":\"" + REQUESTS.incrementAndGet() + "\",\"code\":" + code
                + ",\"status\":\"" + status.replace("\"", "'") + "\",\"data\":" + (data == null ? "null" : data) + "}");
    }

    /** "appId:HEXSIGN:seconds" from the base64 header, or null. */
    private static String[] decodeSign(String header) {
        try {
            String[] parts = new String(Base64.getDecoder().decode(header), StandardCharsets.UTF_8).split(":");
            Long.parseLong(parts[2]);
            return parts.length == 3 ? parts : null;
        } catch (Exception e) {
            return null;
        }
    }

    /** body_crc32, method and url in key order, each "key=value", joined with nothing between. */
    private static String canonical(Map<String, String> sortedParams) throws Exception {
        StringBuilder query = new StringBuilder();
        for (Map.Entry<String, String> entry : sortedParams.entrySet()) {
            if (query.length() > 0) {
                query.append('&');
            }
            query.append(URLEncoder.encode(entry.getKey(), "UTF-8")).append('=')
                    .append(URLEncoder.encode(entry.getValue(), "UTF-8"));
        }
        CRC32 crc32 = new CRC32();
        crc32.update(query.toString().getBytes());
        return "body_crc32=" + crc32.getValue() + "method=POST" + "url=" + SIGN_PATH;
    }

    private static String hmac(String data, String key) throws Exception {
        Mac mac = Mac.getInstance("HmacSHA256");
        mac.init(new SecretKeySpec(key.getBytes(StandardCharsets.UTF_8), "HmacSHA256"));
        return hex(mac.doFinal(data.getBytes(StandardCharsets.UTF_8)));
    }

    private static String md5(String text) throws Exception {
        return hex(MessageDigest.getInstance("MD5").digest(text.getBytes(StandardCharsets.UTF_8)));
    }

    private static String hex(byte[] bytes) {
        StringBuilder hex = new StringBuilder();
        for (byte b : bytes) {
            hex.append(String.format("%02x", b & 0xff));
        }
        return hex.toString();
    }
}
