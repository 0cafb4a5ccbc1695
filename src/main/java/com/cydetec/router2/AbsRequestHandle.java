/*
 * Base for the handler that carries out a RouteRequest. Each subclass decides how to start a
 * screen from a Context or from either kind of Fragment, how to build a fragment, and how to
 * invoke a call, using the request it holds and a link to a next handler.
 */
package com.cydetec.router2;

import android.app.Fragment;
import android.content.Context;

public abstract class AbsRequestHandle {
    protected RouteRequest mRequest;
    protected AbsRequestHandle mNext;

    public AbsRequestHandle(RouteRequest request) {
        this.mRequest = request;
    }

    public abstract boolean navigate(Context context);

    public abstract boolean navigate(android.support.v4.app.Fragment fragment);

    public abstract boolean navigate(Fragment fragment);

    public abstract Object getFragment(Context context);

    public abstract Object call();

    /**
     * No-op handler: every navigate returns false, and getFragment and call return null, leaving
     * the request untouched.
     */
    public static class EmptyRequestHandle extends AbsRequestHandle {

        public EmptyRequestHandle(RouteRequest request) {
            super(request);
        }

        @Override
        public boolean navigate(Context context) {
            return false;
        }

        @Override
        public boolean navigate(android.support.v4.app.Fragment fragment) {
            return false;
        }

        @Override
        public boolean navigate(Fragment fragment) {
            return false;
        }

        @Override
        public Object getFragment(Context context) {
            return null;
        }

        @Override
        public Object call() {
            return null;
        }
    }
}
