/*
 * Static entry points that take UI callbacks (view clicks, list item clicks, checked changes,
 * dialog buttons and adapter binds) and pass them to the EventListenerDispatcher or AdapterTracker
 * singletons. The four listener methods return an int marked @SourceType. Each returns 2 when its
 * required view, parent or dialog is null, and otherwise returns what the dispatcher returns. The
 * two adapter methods return nothing: trackAdapterView logs and skips when the parent ViewGroup is
 * null, while trackRecyclerBind forwards its arguments with no null check.
 */
package com.cydetec.sdk.analytics.bridge;

import android.content.DialogInterface;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Adapter;
import android.widget.AdapterView;
import android.widget.CompoundButton;

import com.cydetec.sdk.analytics.callback.SourceType;
import com.cydetec.sdk.analytics.internal.adapter.AdapterTracker;
import com.cydetec.sdk.analytics.internal.dispatch.EventListenerDispatcher;
import com.cydetec.sdk.analytics.internal.util.AnalyticsTools;
import com.cydetec.sdk.analytics.util.AnalyticsLog;

public class EventsBridge {

    private static final String TAG = "AnalyticsEventsBridge";

    @SourceType
    public static int trackClick(@Nullable View view, @NonNull View.OnClickListener orig) {
        // A null view returns 2 at once, so the dispatcher singleton is never touched.
        if (view == null) {
            return 2;
        }
        return EventListenerDispatcher.getInstance().wrapClickListener(view, orig);
    }

    @SourceType
    public static int trackItemClick(@Nullable AdapterView<?> parent, @Nullable View origView, int position, long id) {
        // Both the parent and the clicked row view are required, and either one being null yields
        // 2.
        if (origView == null || parent == null) {
            return 2;
        }
        return EventListenerDispatcher.getInstance().wrapItemClickListener(parent, origView, position, id);
    }

    @SourceType
    public static int trackCheckedChange(@Nullable CompoundButton button, boolean isChecked) {
        if (button == null) {
            return 2;
        }
        return EventListenerDispatcher.getInstance().onCompoundButtonChanged(button, isChecked);
    }

    @SourceType
    public static int trackDialogClick(@Nullable DialogInterface dialog, int which) {
        if (dialog == null) {
            return 2;
        }
        return EventListenerDispatcher.getInstance().onDialogButtonClick(dialog, which);
    }

    // ListView 类
    public static void trackAdapterView(@NonNull Adapter adapter, @Nullable ViewGroup adapterView, int position) {
       // The skip is logged at debug level, which prints only when AnalyticsLog.enabled is true.
       if (adapterView == null) {
            AnalyticsLog.debugFormat(TAG, "parentView is null, skip. adapter: %s",
                    AnalyticsTools.describeAdapter(adapter));
            return;
        }
        AdapterTracker.getInstance().trackAdapterView(adapter, adapterView, position);
    }


    public static void trackRecyclerBind(@NonNull RecyclerView.Adapter<? extends RecyclerView.ViewHolder> adapter
            , @NonNull RecyclerView.ViewHolder viewHolder, int position) {
        // There is no null guard here; the @NonNull parameters go straight to AdapterTracker.
        AdapterTracker.getInstance().trackRecyclerBind(adapter, viewHolder, position);
    }

}
