/*
 * Single-method listener that reports an int state with a string value.
 */
package com.cydetec.common.vr.bridge2;

public interface ResultCallback {

    void onStatus(int state, String value);
}
