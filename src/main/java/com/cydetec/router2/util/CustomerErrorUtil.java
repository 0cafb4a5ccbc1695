package com.cydetec.router2.util;

/**
 * Reports the router's errors through the non-fatal error reporter.
 */
public class CustomerErrorUtil {

    public static void simpleUpload(String name, String tag, String msg, String extra, Throwable throwable) {
        // Interim: logged only, until com.ke.non_fatal_error builds; then handed on to CustomerError.
        LogUtil.e(throwable, tag, name, msg, extra);
    }
}
