package com.cydetec.common.abtest;

import java.util.Map;

/**
 * Receives the flags after each fetch attempt: the fresh flags, or the cached ones when the fetch
 * was skipped or failed.
 */
public interface ABTestCallback {
    void onResult(Map<String, String> flags);
}
