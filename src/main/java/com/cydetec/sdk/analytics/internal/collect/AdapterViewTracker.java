package com.cydetec.sdk.analytics.internal.collect;

import android.widget.Adapter;
import android.widget.AdapterView;

import com.cydetec.sdk.analytics.internal.dispatch.EventListenerDispatcher;

/**
 * Tracker for each AdapterView<Adapter> sub-class instance during one page
 * one AdapterView<Adapter> corresponds to one AdapterViewTacker
 */
class AdapterViewTracker {

    private final AdapterView adapterView;
    private final Adapter adapter;
    private int maxPosition = 0;

    AdapterViewTracker(AdapterView adapterView, Adapter adapter) {
        this.adapterView = adapterView;
        this.adapter = adapter;
    }

    /**
     * Keeps the largest position seen. It starts at 0, so negative positions never lower it and
     * the reported value is at least 0.
     */
    void updateMaxPosition(int position) {
        if (position > maxPosition) {
            maxPosition = position;
        }
    }

    /**
     * Reports the maximum without resetting it. The owning manager drops its trackers after
     * flushing.
     */
    void reportToAnalytics() {
        // notify event listeners of the max bound position
        EventListenerDispatcher.getInstance().onAdapterViewBound(adapterView, adapter, maxPosition);
    }
}
