/*
 * Checks that a params map holds both the projectId and eventId keys, writing ERROR and one
 * message line per missing key into the caller's result, or OK with an empty message.
 */
package com.cydetec.common.dig;

import java.util.Map;

class ParamsValidator {
    static void validateParams(Map<String, String> params, ValidationResult result) {
        String message = "";
        int code = ResultCode.OK;

        if (!params.containsKey("projectId")) {
            code = ResultCode.ERROR;
            message += String.format("%s is need params, but the value is null !", "projectId") + "\n";
        }
        if (!params.containsKey("eventId")) {
            code = ResultCode.ERROR;
            message += String.format("%s is need params, but the value is null !", "eventId") + "\n";
        }

        result.setCode(code);
        result.setMessage(message);
    }
}
