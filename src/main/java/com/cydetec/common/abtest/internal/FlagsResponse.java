/*
 * Gson-mapped server reply: code 0 means success, and flags then holds the experiment values.
 */
package com.cydetec.common.abtest.internal;

import java.util.Map;

public class FlagsResponse {
    public int code;
    public String message;
    public Map<String, Object> flags;
}
