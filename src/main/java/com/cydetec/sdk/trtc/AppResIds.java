/*
 * Holds a fixed integer resource ID for the app name string.
 */
package com.cydetec.sdk.trtc;

public final class AppResIds {
  public static final class StringResIds {
    public static final int app_name = 2131492903;
  }
}
