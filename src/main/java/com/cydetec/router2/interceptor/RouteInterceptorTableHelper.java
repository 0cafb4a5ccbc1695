package com.cydetec.router2.interceptor;

import java.util.Map;

/**
 * One module's interceptors: com.cydetec.router2.<Module>RouteInterceptorTableHelper puts a URI
 * pattern (a '*' matches the rest of the path) and its IRouteInterceptor class into the table.
 */
public interface RouteInterceptorTableHelper {

    void fillMapping(Map table);
}
