package com.cydetec.sdk.analytics.internal.collect;

import android.support.annotation.NonNull;
import android.util.SparseArray;
import android.widget.ScrollView;

import com.cydetec.sdk.analytics.util.ScrollListener;

/**
 * Additional Scroll info collector, such as for VeticalScrollView, HorizontalScrollView
 * 当View Page滚动时，采集页面滚动信息
 */
public class ScrollViewCollectorManager {

    private static final String TAG = "ScrollViewCollectorManager";

    /**
     * Keyed by the identity hash of the ScrollView, so each instance gets one tracker per page.
     */
    private final SparseArray<ScrollViewTracker> trackers;
    // hash table of ScrollViewTracker

    public ScrollViewCollectorManager() {
        trackers = new SparseArray<>();
    }


    /**
     * tracker the scrollView instance(different from the Scroll info Collectors for ListView)
     */
    public ScrollListener getTracker(@NonNull ScrollView scrollView) {
        ScrollViewTracker tracker;
        int hash = System.identityHashCode(scrollView);
        tracker = trackers.get(hash);
        if (tracker == null) {
            tracker = ScrollViewTracker.create(scrollView);
            trackers.put(hash, tracker);
        }

        return tracker;
    }


    /**
     * Reports every tracker, then clears. Listeners handed out earlier keep recording but are no
     * longer reported.
     */
    void flush() {
        int size = trackers.size();
        for (int i = 0; i < size; i++) {
            trackers.valueAt(i).reportScroll();
        }
        trackers.clear();
    }
}
