package com.cydetec.common.dig;

/**
 * Outcome of ParamsValidator: code is a ResultCode (1 = invalid) and message lists what is missing.
 */
class ValidationResult {
    private int code;
    private String message;

    int getCode() {
        return code;
    }

    void setCode(int code) {
        this.code = code;
    }

    String getMessage() {
        return message;
    }

    void setMessage(String message) {
        this.message = message;
    }
}
