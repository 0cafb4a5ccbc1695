package com.cydetec.router2.util;

import com.ke.non_fatal_error.CustomerError;

/**
 * Reports the router's errors through the non-fatal error reporter.
 */
public class CustomerErrorUtil {

    /**
     * Sort 1 adds the top activity to the tag.
     */
    private static final int SORT = 1;

    public static void simpleUpload(String name, String tag, String msg, String extra, Throwable throwable) {
        CustomerError.upload(SORT, name, tag, msg, extra, throwable);
    }
}
