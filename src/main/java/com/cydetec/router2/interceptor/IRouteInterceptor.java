package com.cydetec.router2.interceptor;

import android.content.Context;

import com.cydetec.router2.RouteRequest;

/**
 * Sees a route request before the route tables do. Implementations need a public no-argument
 * constructor; a new instance handles each request.
 */
public interface IRouteInterceptor {

    /**
     * @return true to stop the request here
     */
    boolean intercept(Context context, RouteRequest request);
}
