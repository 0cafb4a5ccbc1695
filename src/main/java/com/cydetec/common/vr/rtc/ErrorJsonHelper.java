/*
 * Serializes objects with one shared Gson instance. buildErrorJsonParam wraps the JSON as an
 * &errorJson= fragment that is appended after an errno string.
 */
package com.cydetec.common.vr.rtc;

import com.google.gson.Gson;

public class ErrorJsonHelper {
    private static final Gson sGson = new Gson();

    public static String buildErrorJsonParam(ErrorMsgBean errorMsgBean) {
        return "&" + RtcConstants.ERROR_JSON_KEY + "=" + sGson.toJson(errorMsgBean);
    }

    public static String toJson(Object object) {
        return sGson.toJson(object);
    }
}
