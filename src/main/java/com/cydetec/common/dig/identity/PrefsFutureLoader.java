/*
 * Opens a named private SharedPreferences file on one background thread and returns a Future for
 * it. Callers can start the load early and block only when they first need the file. Loads on the
 * same loader run one after another in submission order, and the optional callback runs on that
 * thread just before the Future completes.
 */
package com.cydetec.common.dig.identity;

import android.content.Context;
import android.content.SharedPreferences;

import java.util.concurrent.Callable;
import java.util.concurrent.Executor;
import java.util.concurrent.Executors;
import java.util.concurrent.Future;
import java.util.concurrent.FutureTask;

/**
 * Loads SharedPreferences on a single background thread and hands them out as a Future.
 */
class PrefsFutureLoader {
    private final Executor mExecutor;

    public PrefsFutureLoader() {
        mExecutor = Executors.newSingleThreadExecutor();
    }

    public Future<SharedPreferences> loadPrefs(Context context, String prefsName, OnPrefsLoaded loadedCallback) {
        final PrefsLoadTask loader = new PrefsLoadTask(context, prefsName, loadedCallback);
        final FutureTask<SharedPreferences> task = new FutureTask<>(loader);
        // The FutureTask is both the Runnable run by the executor and the Future returned, so
        // get() blocks until call() returns; an exception thrown while loading surfaces as
        // ExecutionException.
        mExecutor.execute(task);
        return task;
    }

    interface OnPrefsLoaded {
        void onLoaded(SharedPreferences prefs);
    }

    private static class PrefsLoadTask implements Callable<SharedPreferences> {
        private final Context mContext;
        private final OnPrefsLoaded listener;
        private final String prefsName;

        public PrefsLoadTask(Context context, String prefsName, OnPrefsLoaded listener) {
            mContext = context;
            this.prefsName = prefsName;
            this.listener = listener;
        }

        @Override
        public SharedPreferences call() throws Exception {
            return loadPreferences();
        }

        public SharedPreferences loadPreferences() {
            final SharedPreferences ret = mContext.getSharedPreferences(prefsName, Context.MODE_PRIVATE);
            if (null != listener) {
                listener.onLoaded(ret);
            }
            return ret;
        }
    }
}
