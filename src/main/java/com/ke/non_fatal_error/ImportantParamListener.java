package com.ke.non_fatal_error;

/**
 * Supplies extra JSON that is added to the info of each report.
 */
public interface ImportantParamListener {
    String paramJson();
}
