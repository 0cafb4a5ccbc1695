/*
 * Receives the raw response string of one IP fetch.
 */
package com.cydetec.common.utils.ip;

public interface IpCallback {
    void onResult(String ipResult);
}
