package com.cydetec.sdk.analytics.internal.collect;

import android.support.annotation.NonNull;
import android.support.v7.widget.RecyclerView;

import com.cydetec.sdk.analytics.internal.dispatch.EventListenerDispatcher;

/**
 * Tracker for each RecyclerView.Adapter instance during one page
 * <p>
 * one RecyclerView.Adapter instance corresponds to one RecyclerAdapterTracker
 */
class RecyclerAdapterTracker {
    private final RecyclerView.Adapter<? extends RecyclerView.ViewHolder> adapter;
    private int maxPosition = 0;

    RecyclerAdapterTracker(@NonNull RecyclerView.Adapter<? extends RecyclerView.ViewHolder> adapter) {
        this.adapter = adapter;
    }

    /**
     * Only raises the stored maximum. It starts at 0, so negative positions are ignored and
     * out-of-order binds never lower it.
     */
    void updateMaxPosition(int position) {
        if (position > maxPosition) {
            maxPosition = position;
        }
    }

    /**
     * Reports the maximum without resetting it. The manager clears its trackers after flushing.
     */
    void reportToAnalytics() {
        // notify event listeners of the max bound position
        EventListenerDispatcher.getInstance().onRecyclerAdapterBound(adapter, maxPosition);
    }
}
