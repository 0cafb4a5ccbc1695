/*
 * Each track call maps the view to its Activity, fetches or lazily creates that Activity's
 * CollectorManagers, and passes the event to its list, recycler or scroll collector.
 * onActivityResumed takes the Activity's managers out of the map and flushes them, so the next
 * event for it starts a new one. Views without an Activity are logged and ignored.
 */
package com.cydetec.sdk.analytics.internal.adapter;

import android.app.Activity;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Adapter;
import android.widget.ScrollView;

import com.cydetec.sdk.analytics.internal.collect.CollectorManagers;
import com.cydetec.sdk.analytics.internal.util.AnalyticsTools;
import com.cydetec.sdk.analytics.util.AnalyticsLog;
import com.cydetec.sdk.analytics.util.ScrollListener;

import java.util.Map;
import java.util.WeakHashMap;

/**
 * 列表、滚动深度采集入口: one CollectorManagers per page (the Activity of the bound or scrolled
 * view), flushed when that page is left. Called on the UI thread.
 */
public class AdapterTracker {

    private static final String TAG = "AdapterTracker";

    /**
     * The holder class creates the instance on the first getInstance call.
     */
    private static class InstanceHolder {
        static final AdapterTracker INSTANCE = new AdapterTracker();
    }

    public static AdapterTracker getInstance() {
        return InstanceHolder.INSTANCE;
    }

    /**
     * Weak keys let a finished Activity be garbage collected; its entry then vanishes without a
     * flush.
     */
    private final Map<Activity, CollectorManagers> collectors = new WeakHashMap<>();

    private AdapterTracker() {
    }

    /**
     * ListView 的 getView: records the bound position for the AdapterView around parent.
     */
    public void trackAdapterView(@NonNull Adapter adapter, @NonNull ViewGroup parent, int position) {
        CollectorManagers managers = collectorsOf(parent);
        if (managers != null) {
            managers.listCollector.track(adapter, parent, position);
        }
    }

    /**
     * RecyclerView 的 onBindViewHolder
     */
    public void trackRecyclerBind(@NonNull RecyclerView.Adapter<? extends RecyclerView.ViewHolder> adapter,
                                  @NonNull RecyclerView.ViewHolder viewHolder, int position) {
        CollectorManagers managers = collectorsOf(viewHolder.itemView);
        if (managers != null) {
            managers.recyclerCollector.track(adapter, viewHolder, position);
        }
    }

    @Nullable
    public ScrollListener getScrollListener(@NonNull ScrollView view) {
        CollectorManagers managers = collectorsOf(view);
        // Each ScrollView gets its tracker from the page's scroll collector; the result is null
        // when the view has no Activity.
        return managers == null ? null : managers.scrollCollector.getTracker(view);
    }

    /**
     * The page of the activity is left: reports its deepest positions and starts afresh.
     */
    public void onActivityResumed(@NonNull Activity activity) {
        // Removing before the flush means events arriving after this go to a fresh
        // CollectorManagers.
        CollectorManagers managers = collectors.remove(activity);
        if (managers != null) {
            managers.flush();
        }
    }

    @Nullable
    private CollectorManagers collectorsOf(@NonNull View view) {
        // Returns null for a view detached from any Activity, so nothing is recorded for it.
        Activity activity = AnalyticsTools.findActivityForView(view);
        if (activity == null) {
            AnalyticsLog.debugFormat(TAG, "no page for %s, not collected", AnalyticsTools.getClassName(view));
            return null;
        }
        CollectorManagers managers = collectors.get(activity);
        if (managers == null) {
            // The page is named once, at creation, from describeOrClassName of the Activity.
            managers = new CollectorManagers(AnalyticsTools.describeOrClassName(activity));
            collectors.put(activity, managers);
        }
        return managers;
    }
}
