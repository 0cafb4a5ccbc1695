package com.cydetec.router2;

import android.content.Context;
import android.os.Bundle;

import com.cydetec.router2.interceptor.IRouteInterceptor;
import com.cydetec.router2.interceptor.RouteInterceptorTableHelper;

import java.util.Map;

/**
 * The interceptors of the test module "router-test": routes under routertest://guarded/ pass only
 * with the parameter "pass".
 */
public class Router_testRouteInterceptorTableHelper implements RouteInterceptorTableHelper {

    @Override
    public void fillMapping(Map table) {
        table.put("routertest://guarded/*", GuardInterceptor.class);
    }

    public static class GuardInterceptor implements IRouteInterceptor {
        @Override
        public boolean intercept(Context context, RouteRequest request) {
            Bundle bundle = request.getBundle();
            // Returning true stops the route; a null Bundle is stopped too, and the value of pass
            // is never read, so any value lets the route through.
            return bundle == null || !bundle.containsKey("pass");
        }
    }
}
