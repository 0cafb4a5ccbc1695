/*
 * Collects the highest bound position for each RecyclerView adapter on a page, keyed by a string
 * that AnalyticsTools.describeAdapter builds for the adapter, not by the adapter instance. track
 * ignores adapters whose description throws or comes back empty, then finds or creates the tracker
 * for that id and raises its maximum. flush reports every tracker and clears the table, but only
 * when ViewIdExtractor.HAS_RECYCLER_VIEW is set.
 */
package com.cydetec.sdk.analytics.internal.collect;

import android.support.annotation.NonNull;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;

import com.cydetec.sdk.analytics.AnalyticsSdk;
import com.cydetec.sdk.analytics.internal.util.AnalyticsTools;
import com.cydetec.sdk.analytics.internal.view.ViewIdExtractor;
import com.cydetec.sdk.analytics.util.AnalyticsLog;

import java.util.Hashtable;
import java.util.Map;

/**
 * Collector for RecyclerView.Adapter
 */
public class RecyclerAdapterCollectorManager {

    private static final String TAG = "RecyclerAdapterCollectorManager";

    /**
     * Two adapter instances that describe to the same id share one tracker, which keeps the
     * instance seen first.
     */
    private final Map<String, RecyclerAdapterTracker> trackers = new Hashtable<>();

    public RecyclerAdapterCollectorManager() {
    }

    /**
     * 对RecyclerView的滚动进行追踪
     *
     * @param adapter    RecyclerView的Adapter
     * @param viewHolder 进入屏幕的ViewHolder
     * @param position   ViewHolder对应的position
     */
    public void
    track(@NonNull RecyclerView.Adapter<? extends RecyclerView.ViewHolder> adapter, @NonNull RecyclerView.ViewHolder viewHolder, int position) {
        String adapterId = null;
        try {
            // Any Throwable while describing the adapter drops this position with a warning, so
            // nothing is stored for it.
            adapterId = AnalyticsTools.describeAdapter(adapter);
        } catch (Throwable e) {
            AnalyticsLog.warn(TAG, "onBindViewHolder e:" + e);
            return;
        }

        // A null or empty id also drops the position; the error is logged only when the SDK config
        // is in debug mode.
        if (TextUtils.isEmpty(adapterId)) {
            // adapters that provide no id info are ignored
            if (AnalyticsSdk.getConfig().isDebug()) {
                AnalyticsLog.errorFormatIfEnabled(TAG, "%s do not provide any id info, ignored", adapter.getClass().getName());
            }
            return;
        }

        RecyclerAdapterTracker tracker = trackers.get(adapterId);
        if (tracker == null) {
            tracker = new RecyclerAdapterTracker(adapter);
            trackers.put(adapterId, tracker);
        }

        tracker.updateMaxPosition(position);
    }


    /**
     * report the collected positions and clear them
     */
    void flush() {
        // When the flag is false the method returns before clearing, so the collected trackers
        // stay in the table.
        if (!ViewIdExtractor.HAS_RECYCLER_VIEW) {
            // RecyclerView not available
            return;
        }
        for (RecyclerAdapterTracker tracker : trackers.values()) {
            tracker.reportToAnalytics();
        }
        // Cleared after reporting, so each adapter id is reported once per flush.
        trackers.clear();
    }
}
