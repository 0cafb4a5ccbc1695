/*
 * Chainable routing contract. The setters and with overloads return the router so a request can be
 * built in one expression, and navigate, getFragment or call end the chain by acting on it.
 */
package com.cydetec.router2;

import android.app.Fragment;
import android.content.Context;
import android.net.Uri;
import android.os.Bundle;
import android.support.annotation.AnimRes;
import android.util.SparseArray;

import java.util.ArrayList;

public interface IRouter {

    /**
     * AbsRouter stores this in the request, which otherwise keeps -1.
     */
    IRouter requestCode(int requestCode);

    /**
     * In AbsRouter, copies the bundle's keys into the parameters and ignores a null or empty
     * bundle.
     */
    IRouter with(Bundle bundle);

    IRouter with(String key, Bundle value);

    IRouter with(String key, Byte value);

    IRouter with(String key, Short value);

    IRouter with(String key, Integer value);

    IRouter with(String key, Long value);

    IRouter with(String key, Character value);

    IRouter with(String key, Boolean value);

    IRouter with(String key, Float value);

    IRouter with(String key, Double value);

    IRouter with(String key, String value);

    IRouter with(String key, CharSequence value);

    IRouter with(String key, byte[] value);

    IRouter with(String key, short[] value);

    IRouter with(String key, int[] value);

    IRouter with(String key, long[] value);

    IRouter with(String key, char[] value);

    IRouter with(String key, boolean[] value);

    IRouter with(String key, CharSequence[] value);

    IRouter with(String key, String[] value);

    IRouter with(String key, float[] value);

    IRouter with(String key, double[] value);

    IRouter with(String key, ArrayList value);

    IRouter with(String key, SparseArray value);

    IRouter with(String key, Context value);

    IRouter with(String key, IRouterCallback value);

    IRouter setPluginPackageName(String pluginPackageName);

    /**
     * AbsRouter ORs these into the flags already set, so calls accumulate.
     */
    IRouter addFlags(int flags);

    IRouter setData(Uri uri);

    IRouter setType(String type);

    IRouter setAction(String action);

    IRouter anim(@AnimRes int enterAnim, @AnimRes int exitAnim);

    boolean navigate(Context context);

    boolean navigate(android.support.v4.app.Fragment fragment);

    boolean navigate(Fragment fragment);

    Object getFragment(Context context);

    Object call();
}
