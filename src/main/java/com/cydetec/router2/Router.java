package com.cydetec.router2;

import android.app.Fragment;
import android.content.Context;

import com.cydetec.router2.interceptor.InterceptorRouteHandle;
import com.cydetec.router2.plugin.CloudPluginRouteHandle;
import com.cydetec.router2.plugin.PluginRouteRequestHandle;
import com.cydetec.router2.plugin.PluginRouteTableLoader;

/**
 * Entry point of the router: Router.create(uri) builds a request, and navigate, getFragment or call
 * hand it along the chain interceptors -> host route table -> plug-in route table -> cloud plug-in,
 * ending in an empty handle that answers false or null.
 */
public class Router extends AbsRouter {

    static {
        // The plug-in route tables are loaded once, before the first route is handled.
        PluginRouteTableLoader.init();
    }

    private Router(String uri) {
        super(uri);
    }

    public static IRouter create(String uri) {
        return new Router(uri);
    }

    /**
     * Loads com.cydetec.router2.<Module>RouteTableHelper and <Module>RouteInterceptorTableHelper
     * of each module, e.g. "vrbase" or "lib_vr".
     */
    public static void registerModules(String... modules) {
        RouteTableLoader.registerModules(modules);
    }

    private AbsRequestHandle chain() {
        AbsRequestHandle[] handles = {new InterceptorRouteHandle(mRequest), new RouteRequestHandle(mRequest),
                new PluginRouteRequestHandle(mRequest), new CloudPluginRouteHandle(mRequest),
                new AbsRequestHandle.EmptyRequestHandle(mRequest)};
        for (int i = 0; i < handles.length - 1; i++) {
            handles[i].mNext = handles[i + 1];
        }
        return handles[0];
    }

    @Override
    public boolean navigate(Context context) {
        return chain().navigate(context);
    }

    @Override
    public boolean navigate(android.support.v4.app.Fragment fragment) {
        return chain().navigate(fragment);
    }

    @Override
    public boolean navigate(Fragment fragment) {
        return chain().navigate(fragment);
    }

    @Override
    public Object getFragment(Context context) {
        return chain().getFragment(context);
    }

    @Override
    public Object call() {
        return chain().call();
    }
}
