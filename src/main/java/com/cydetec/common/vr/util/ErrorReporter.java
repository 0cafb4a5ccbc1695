/*
 * Uploads a non-fatal error report and never throws. It builds the report from the module, error
 * name, description and custom JSON, asks for the current stack trace, uploads it, and prints any
 * exception instead of passing it on.
 */
package com.cydetec.common.vr.util;

import com.ke.non_fatal_error.NonFatalErrorClient;

public class ErrorReporter {
    /**
     * 上传非致命错误，附带当前调用堆栈
     *
     * @param customJson: json string
     */
    public static void report(String errorName, String module, String errorDescription, String customJson) {
        try {
            new NonFatalErrorClient.ErrorBuilder(
                    13,
                    module,
                    errorName)
                    .errorDescription(errorDescription)
                    .withCustomJson(customJson)
                    .autoStackTrace()
                    .build()
                    .upload();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }
}
