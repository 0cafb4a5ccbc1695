/*
 * Fluent builder that collects everything a route needs into one RouteRequest. The constructor
 * parses the URI's query string into parameters, and each chained setter writes into that request
 * and returns this. Parameters from the query, from a Bundle and from the typed with overloads all
 * land in the same map, so a later value overwrites an earlier one with the same key. navigate,
 * getFragment and call are left to subclasses, which act on the filled request.
 */
package com.cydetec.router2;

import android.content.Context;
import android.net.Uri;
import android.os.Bundle;
import android.support.annotation.AnimRes;
import android.util.SparseArray;

import com.cydetec.router2.util.LogUtil;

import java.util.ArrayList;
import java.util.List;
import java.util.Set;

public abstract class AbsRouter implements IRouter {
    RouteRequest mRequest;

    /**
     * The request must exist before parseParams runs, because parsing writes into its parameter
     * map.
     */
    public AbsRouter(String uri) {
        mRequest = new RouteRequest(uri);
        parseParams(uri);
    }

    /**
     * Turns each query key into a Bundle entry and then merges that bundle into the request. A
     * query of k=1&k=2&n=3 yields k as the String array {"1","2"} and n as the String "3". A null
     * URL adds nothing.
     */
    protected void parseParams(String url) {
        if (url == null) {
            return;
        }
        Uri uri = Uri.parse(url);
        Set<String> queryParams = uri.getQueryParameterNames();
        Bundle bundle = new Bundle();
        for (String key : queryParams) {
            List<String> params = uri.getQueryParameters(key);
            if (params.size() > 1) {
                String[] strArr = params.toArray(new String[0]);
                bundle.putStringArray(key, strArr);
            } else if (params.size() == 1) {
                bundle.putString(key, params.get(0));
            }
        }
        mRequest.setBundle(bundle);
    }

    @Override
    public IRouter requestCode(int requestCode) {
        mRequest.mRequestCode = requestCode;
        return this;
    }

    @Override
    public IRouter with(Bundle bundle) {
        // A null or empty bundle is ignored. Otherwise its keys are copied into the parameter map,
        // replacing same-named values already set.
        if (null == bundle || bundle.isEmpty()) {
            return this;
        }
        mRequest.setBundle(bundle);
        return this;
    }

    /**
     * Shared target of every keyed with overload. The value is stored as a plain Object and is
     * only converted by type later, in RouteRequest.getBundle. A null value is skipped with a
     * warning, so it cannot clear an earlier value under the same key.
     */
    private IRouter withInnerMethod(String key, Object obj) {
        if (null == obj) {
            LogUtil.w("Ignored: The extra value is null.");
            return this;
        }
        mRequest.mParamMap.put(key, obj);
        return this;
    }

    @Override
    public IRouter setPluginPackageName(String pluginPackageName) {
        mRequest.mPluginPackageName = pluginPackageName;
        return this;
    }

    @Override
    public IRouter with(String key, Bundle value) {
        return withInnerMethod(key, value);
    }

    @Override
    public IRouter with(String key, Byte value) {
        return withInnerMethod(key, value);
    }

    @Override
    public IRouter with(String key, Short value) {
        return withInnerMethod(key, value);
    }

    @Override
    public IRouter with(String key, Integer value) {
        return withInnerMethod(key, value);
    }

    @Override
    public IRouter with(String key, Long value) {
        return withInnerMethod(key, value);
    }

    @Override
    public IRouter with(String key, Character value) {
        return withInnerMethod(key, value);
    }

    @Override
    public IRouter with(String key, Boolean value) {
        return withInnerMethod(key, value);
    }

    @Override
    public IRouter with(String key, Float value) {
        return withInnerMethod(key, value);
    }

    @Override
    public IRouter with(String key, Double value) {
        return withInnerMethod(key, value);
    }

    @Override
    public IRouter with(String key, String value) {
        return withInnerMethod(key, value);
    }

    @Override
    public IRouter with(String key, CharSequence value) {
        return withInnerMethod(key, value);
    }

    @Override
    public IRouter with(String key, byte[] value) {
        return withInnerMethod(key, value);
    }

    @Override
    public IRouter with(String key, short[] value) {
        return withInnerMethod(key, value);
    }

    @Override
    public IRouter with(String key, int[] value) {
        return withInnerMethod(key, value);
    }

    @Override
    public IRouter with(String key, long[] value) {
        return withInnerMethod(key, value);
    }

    @Override
    public IRouter with(String key, char[] value) {
        return withInnerMethod(key, value);
    }

    @Override
    public IRouter with(String key, boolean[] value) {
        return withInnerMethod(key, value);
    }

    @Override
    public IRouter with(String key, CharSequence[] value) {
        return withInnerMethod(key, value);
    }

    @Override
    public IRouter with(String key, String[] value) {
        return withInnerMethod(key, value);
    }

    @Override
    public IRouter with(String key, float[] value) {
        return withInnerMethod(key, value);
    }

    @Override
    public IRouter with(String key, double[] value) {
        return withInnerMethod(key, value);
    }

    @Override
    public IRouter with(String key, ArrayList value) {
        return withInnerMethod(key, value);
    }

    @Override
    public IRouter with(String key, SparseArray value) {
        return withInnerMethod(key, value);
    }

    /**
     * getBundle has no case for Context, so unless the object is Parcelable it is only logged
     * there as unknown, while it stays in the parameter map.
     */
    @Override
    public IRouter with(String key, Context value) {
        return withInnerMethod(key, value);
    }

    @Override
    public IRouter with(String key, IRouterCallback value) {
        return withInnerMethod(key, value);
    }

    /**
     * Flags are OR-ed in, so repeated calls accumulate, and none can be cleared through this
     * method.
     */
    @Override
    public IRouter addFlags(int flags) {
        mRequest.mFlags |= flags;
        return this;
    }

    @Override
    public IRouter setData(Uri uri) {
        mRequest.mData = uri;
        return this;
    }

    @Override
    public IRouter setType(String type) {
        mRequest.mType = type;
        return this;
    }

    @Override
    public IRouter setAction(String action) {
        mRequest.mAction = action;
        return this;
    }

    /**
     * Both animation resources are stored together, and a second call replaces both.
     */
    @Override
    public IRouter anim(@AnimRes int enterAnim, @AnimRes int exitAnim) {
        mRequest.mEnterAnim = enterAnim;
        mRequest.mExitAnim = exitAnim;
        return this;
    }
}
