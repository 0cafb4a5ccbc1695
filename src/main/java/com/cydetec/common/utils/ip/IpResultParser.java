package com.cydetec.common.utils.ip;

import android.text.TextUtils;

/**
 * Normalizes what a lookup service returned: surrounding whitespace (such as the trailing newline
 * of the plain-text services) is trimmed.
 */
final class IpResultParser {
    private IpResultParser() {
    }

    static String parseIp(String raw) {
        return TextUtils.isEmpty(raw) ? raw : raw.trim();
    }
}
