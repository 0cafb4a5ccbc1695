package com.ke.non_fatal_error;

/**
 * Receives the report URL that the gateway gives for an error id.
 */
public interface IDTransUrlCallBack {
    void onUrlResponse(String url);
}
