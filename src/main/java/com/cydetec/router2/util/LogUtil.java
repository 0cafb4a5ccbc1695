/*
 * Wraps Android logging behind one global on/off switch and prefixes every tag with "Router" and a
 * separator character. Each level method uses its first vararg as the tag suffix. It joins the
 * remaining varargs, each followed by a space, as the message. cost turns a nanoTime start into a
 * warning that shows the elapsed time.
 */
package com.cydetec.router2.util;

import android.util.Log;

public class LogUtil {
  /**
   * Defaults to true, so logging stays on until showLog(false) is called.
   */
  private static boolean sLoggable = true;
  private static final String TAG = "Router";

  public static void showLog(boolean loggable) {
    sLoggable = loggable;
  }

  public static boolean isDebug() {
    return sLoggable;
  }

  public static void i(String... msgs){
    i(null, msgs);
  }

  public static void i(Throwable tr, String... msgs){
    // A non-null msgs array must hold at least one element, since msgs[0] is read as the tag
    // suffix.
    if (!sLoggable || msgs == null) {
      return;
    }
    String tag = TAG + "\u2551" + msgs[0];
    StringBuilder builder = new StringBuilder();
    for (int i = 1; i < msgs.length; i++) {
      builder.append(msgs[i] + " ");
    }
    Log.i(tag, builder.toString(), tr);
  }

  public static void w(String... msgs){
    w(null, msgs);
  }

  public static void w(Throwable tr, String... msgs){
    if (!sLoggable || msgs == null) {
      return;
    }
    String tag = TAG + "\u2551" + msgs[0];
    StringBuilder builder = new StringBuilder();
    for (int i = 1; i < msgs.length; i++) {
      builder.append(msgs[i] + " ");
    }
    Log.w(tag, builder.toString(), tr);
  }

  public static void e(String... msgs){
    e(null, msgs);
  }

  public static void e(Throwable tr, String... msgs){
    if (!sLoggable || msgs == null) {
      return;
    }
    String tag = TAG + "\u2551" + msgs[0];
    StringBuilder builder = new StringBuilder();
    for (int i = 1; i < msgs.length; i++) {
      builder.append(msgs[i] + " ");
    }
    Log.e(tag, builder.toString(), tr);
  }

  public static void d(String... msgs){
    d(null, msgs);
  }

  public static void d(Throwable tr, String... msgs){
    if (!sLoggable || msgs == null) {
      return;
    }
    String tag = TAG + "\u2551" + msgs[0];
    StringBuilder builder = new StringBuilder();
    for (int i = 1; i < msgs.length; i++) {
      builder.append(msgs[i] + " ");
    }
    Log.d(tag, builder.toString(), tr);
  }

  /**
   * start must come from System.nanoTime. Elapsed time is cut to whole microseconds and shown in
   * ms at 1000 µs or more, so 2,500,000 ns gives 2500 µs and prints "2.5ms".
   */
  public static void cost(String tag, String from, long start){
    if (!sLoggable) {
      return;
    }
    long cost = (System.nanoTime() - start) / 1000;
    if(cost < 1000){
      w(tag, from, " -> cost", cost + "\u03BCs");
    } else {
      float ms = cost / 1000f;
      w(tag, from, " -> cost", ms + "ms");
    }
  }
}
