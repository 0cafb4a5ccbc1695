package com.cydetec.httpservice.adapter.call;

import java.io.IOException;

import retrofit2.Response;

/**
 * Return type of a service method handled by HttpCallAdapterFactory: one blocking request.
 */
public interface HttpCall<T> {
    Response<T> execute() throws IOException;
}
