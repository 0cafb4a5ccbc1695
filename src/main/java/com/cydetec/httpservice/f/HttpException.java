package com.cydetec.httpservice.f;

import retrofit2.Response;

/**
 * A response that the adapters do not accept as a result (non-2xx, or 204/205 where a body is
 * expected). Keeps the whole response for the caller.
 */
public class HttpException extends Exception {
    private final int code;
    private final String message;
    private final transient Response<?> response;

    public HttpException(Response<?> response) {
        super("HTTP " + response.code() + " " + response.message());
        this.code = response.code();
        this.message = response.message();
        this.response = response;
    }

    public int code() {
        return code;
    }

    public String message() {
        return message;
    }

    public Response<?> response() {
        return response;
    }
}
