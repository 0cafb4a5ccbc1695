/*
 * Collects, for each AdapterView on a page, the highest position it has bound. track starts at the
 * parent view and walks up to the nearest AdapterView, then finds or creates that view's tracker
 * and raises its maximum. flush sends each tracker's maximum to the event dispatcher and empties
 * the table, so the next page starts with no trackers.
 */
package com.cydetec.sdk.analytics.internal.collect;

import android.support.annotation.NonNull;
import android.util.SparseArray;
import android.view.ViewGroup;
import android.view.ViewParent;
import android.widget.Adapter;
import android.widget.AdapterView;

import com.cydetec.sdk.analytics.internal.util.AnalyticsTools;
import com.cydetec.sdk.analytics.util.AnalyticsLog;

/**
 * Scroll info collector(special for ListView)
 * collects the max bound position of each AdapterView during one page
 */
public class ListAdapterCollectorManager {

    private static final String TAG = "ListAdapterCollectorMan";

    /**
     * Keyed by System.identityHashCode of the AdapterView, so a view class that overrides hashCode
     * does not change which tracker a view gets.
     */
    private final SparseArray<AdapterViewTracker> trackers = new SparseArray<>();
    // hash table of AdapterViewTracker

    public ListAdapterCollectorManager() {
    }


    public void track(@NonNull Adapter adapter, @NonNull ViewGroup parentView, int position) {
        AdapterViewTracker tracker;
        AdapterView adapterView;

        adapterView = findAdapterView(parentView);

        // With no AdapterView found up the parent chain, the position is logged and dropped, and
        // no tracker is created.
        if (adapterView == null) {
            AnalyticsLog.errorFormatIfEnabled(TAG,
                    "Adapter(%s) not attached to AdapterView, not collecting this AdapterView(ListView), parentView: %s",
                    AnalyticsTools.getClassName(adapter),
                    AnalyticsTools.getClassName(parentView));
            return;
        }

        int hash = System.identityHashCode(adapterView);
        tracker = trackers.get(hash);
        // A tracker keeps the adapter from the first call for its view; later calls with another
        // adapter for that view only update the position.
        if (tracker == null) {
            tracker = new AdapterViewTracker(adapterView, adapter);
            trackers.put(hash, tracker);
        }

        // Only larger positions are kept: binding 3, 7 and then 5 leaves 7.
        tracker.updateMaxPosition(position);
    }


    void flush() {
        int size = trackers.size();
        for (int i = 0; i < size; i++) {
            trackers.valueAt(i).reportToAnalytics();
        }
        // Cleared after reporting, so each view is reported once per flush.
        trackers.clear();
    }


    private static AdapterView findAdapterView(@NonNull ViewGroup parentView) {
        ViewParent parent = parentView;
        // The walk includes parentView itself and stops at the first parent that is not a
        // ViewGroup, which makes the method return null.
        for (; parent instanceof ViewGroup; parent = parent.getParent()) {
            if (parent instanceof AdapterView) {
                return (AdapterView) parent;
            }
        }
        return null;
    }

}
