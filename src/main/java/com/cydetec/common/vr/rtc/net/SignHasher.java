package com.cydetec.common.vr.rtc.net;

import java.nio.charset.StandardCharsets;

import javax.crypto.Mac;
import javax.crypto.spec.SecretKeySpec;

/**
 * The keyed hash of the voice sign request: HMAC-SHA256 of the canonical request string under the
 * per-second app key, as lower-case hex. The sign server computes the same value to check it.
 */
class SignHasher {
    private static final String ALGORITHM = "HmacSHA256";

    static String hash(String data, String key) throws Exception {
        Mac mac = Mac.getInstance(ALGORITHM);
        mac.init(new SecretKeySpec(key.getBytes(StandardCharsets.UTF_8), ALGORITHM));
        byte[] digest = mac.doFinal(data.getBytes(StandardCharsets.UTF_8));
        StringBuilder hex = new StringBuilder();
        for (byte b : digest) {
            hex.append(String.format("%02x", b & 0xff));
        }
        return hex.toString();
    }
}
