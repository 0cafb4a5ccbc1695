/*
 * Gives route interceptors a chance to consume a request before the next handler in the chain sees
 * it. Each entry point runs intercept, which finds the first pattern in
 * RouteTableLoader.interceptorTable that matches the request URI. It then builds that interceptor
 * class through its no-argument constructor and returns its verdict. A true verdict stops the
 * chain, while false passes the same call on to mNext. Fragment lookup is intercepted only when
 * RouterEnv's beInterceptFragment flag is set.
 */
package com.cydetec.router2.interceptor;

import android.content.Context;
import android.support.v4.app.Fragment;
import android.text.TextUtils;

import com.cydetec.router2.AbsRequestHandle;
import com.cydetec.router2.RouteRequest;
import com.cydetec.router2.RouteTableLoader;
import com.cydetec.router2.RouterEnv;
import com.cydetec.router2.table.MapTable;
import com.cydetec.router2.util.LogUtil;

import java.util.Map;

public class InterceptorRouteHandle extends AbsRequestHandle {
    private static final String TAG = "RouteTableHubInterceptor";

    public InterceptorRouteHandle(RouteRequest request) {
        super(request);
    }

    @Override
    public Object getFragment(Context context) {
        // Fragment lookups skip interception unless the flag is on; when a lookup is intercepted
        // the caller gets null instead of a fragment.
        if (RouterEnv.instance().beInterceptFragment && intercept(context, mRequest)) {
            return null;
        }
        return mNext.getFragment(context);
    }

    @Override
    public boolean navigate(Context context) {
        return intercept(context, mRequest) || mNext.navigate(context);
    }

    @Override
    public boolean navigate(Fragment fragment) {
        // Prefers the host activity and uses getContext only when getActivity returns null.
        Context context = fragment.getActivity();
        if (context == null) {
            context = fragment.getContext();
        }
        return intercept(context, mRequest) || mNext.navigate(fragment);
    }

    @Override
    public boolean navigate(android.app.Fragment fragment) {
        return intercept(fragment.getActivity(), mRequest) || mNext.navigate(fragment);
    }

    @Override
    public Object call() {
        // A plain call has no context, so interceptors receive null here, and a consumed call
        // returns null.
        return intercept(null, mRequest) ? null : mNext.call();
    }

    // 使用第一个匹配的拦截器处理请求
    private boolean intercept(Context context, RouteRequest request) {
        if (TextUtils.isEmpty(request.mUri)) {
            return false;
        }
        // The table's iteration order decides which pattern wins when several match, because the
        // loop stops at the first match.
        Class interceptor = null;
        for (Map.Entry<String, Class<? extends IRouteInterceptor>> entry : RouteTableLoader.interceptorTable.entrySet()) {
            String pattern = entry.getKey();
            if (match(request.mUri, pattern)) {
                interceptor = entry.getValue();
                break;
            }
        }
        if (interceptor != null) {
            try {
                // A new interceptor instance is created for every request. If the class has no
                // public no-argument constructor, or intercept throws, the error is logged and the
                // request counts as not intercepted.
                IRouteInterceptor instance = (IRouteInterceptor) interceptor.getConstructor().newInstance();
                return instance.intercept(context, request);
            } catch (Exception e) {
                LogUtil.e(TAG, e.getMessage());
            }
        }
        return false;
    }

    // 规则与路由表相同：'*' 匹配路径余下部分，忽略query
    private boolean match(String uri, String pattern) {
        // Builds a one-entry table for each check so the pattern is matched with the table's own
        // search rules.
        MapTable<String> table = new MapTable<>();
        table.insert(pattern, pattern);
        return table.search(uri) != null;
    }
}
