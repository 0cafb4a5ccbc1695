/*
 * Funnels UI interaction and page lifecycle callbacks into the AnalyticsEventProcessor singleton,
 * acting as a thin gate in front of it. View clicks, adapter item clicks and compound-button
 * changes are first checked by DuplicateClickDetector. When one is flagged, the method returns 2
 * without reaching the processor; otherwise it returns the processor's result. Lifecycle callbacks
 * add side work around the forwarding: state "0" at app level triggers an upload and a local
 * broadcast, and on activity resume it notifies AdapterTracker. One lazily created instance serves
 * all callers, and the class is marked for UI-thread use.
 */
package com.cydetec.sdk.analytics.internal.dispatch;

import android.app.Activity;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.support.annotation.NonNull;
import android.support.annotation.UiThread;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.Adapter;
import android.widget.AdapterView;
import android.widget.CompoundButton;
import android.widget.ScrollView;

import com.cydetec.common.utils.AppContext;
import com.cydetec.sdk.analytics.callback.ClickTracker;
import com.cydetec.sdk.analytics.callback.SourceType;
import com.cydetec.sdk.analytics.internal.event.PageEventListener;
import com.cydetec.sdk.analytics.internal.event.UiEventListener;
import com.cydetec.sdk.analytics.internal.adapter.AdapterTracker;
import com.cydetec.sdk.analytics.internal.util.DuplicateClickDetector;
import com.qihoo360.replugin.loader.b.PluginLocalBroadcastManager;

@UiThread
public class EventListenerDispatcher implements PageEventListener, UiEventListener {

    /**
     * The JVM initializes Holder only on the first getInstance call, so the instance is built
     * lazily, and class initialization guarantees a single instance without explicit locking.
     */
    private static class Holder {
        static EventListenerDispatcher INSTANCE = new EventListenerDispatcher();
    }

    public static EventListenerDispatcher getInstance() {
        return Holder.INSTANCE;
    }

    /**
     * Private so that Holder.INSTANCE stays the only way to obtain a dispatcher.
     */
    private EventListenerDispatcher() {}

    @Override
    @SourceType
    public int wrapClickListener(@NonNull View view, @NonNull View.OnClickListener listener) {
        // The duplicate check comes before the ClickTracker callback, so a flagged tap neither
        // calls onTrackClick nor reaches the processor.
        if(DuplicateClickDetector.isDuplicateClick(view)) {
            return 2;
        }

        // Listeners implementing ClickTracker are told about the click before the processor
        // records it; other listeners pass straight through.
        if(listener instanceof ClickTracker) {
            ((ClickTracker)listener).onTrackClick(view);
        }
        return AnalyticsEventProcessor.getInstance().wrapClickListener(view, listener);
    }

    @Override
    @SourceType
    public int wrapItemClickListener(@NonNull AdapterView<? extends Adapter> parent, @NonNull View view, int position, long id) {
        // Same duplicate filter as for plain clicks, keyed on the tapped item view rather than the
        // AdapterView.
        if(DuplicateClickDetector.isDuplicateClick(view)) {
            return 2;
        }

        return AnalyticsEventProcessor.getInstance().wrapItemClickListener(parent, view, position, id);
    }

    @Override
    @SourceType
    public int onCompoundButtonChanged(@NonNull CompoundButton buttonView, boolean isChecked) {
        // Duplicate filtering applies to check-state changes too, so a rapid second toggle returns
        // 2 and is not recorded.
        if(DuplicateClickDetector.isDuplicateClick(buttonView)) {
            return 2;
        }

        return AnalyticsEventProcessor.getInstance().onCompoundButtonChanged(buttonView, isChecked);
    }

    @Override
    public void onScrollChanged(ScrollView scrollView, int scrollY, boolean visible) {
        // Scroll and adapter-bind callbacks return nothing and are forwarded without duplicate
        // filtering.
        AnalyticsEventProcessor.getInstance().onScrollChanged(scrollView, scrollY, visible);
    }

    @Override
    public void onAdapterViewBound(@NonNull AdapterView view, @NonNull Adapter adapter, int position) {
        AnalyticsEventProcessor.getInstance().onAdapterViewBound(view, adapter, position);
    }

    @Override
    public void onRecyclerAdapterBound(@NonNull RecyclerView.Adapter adapter, int position) {
        AnalyticsEventProcessor.getInstance().onRecyclerAdapterBound(adapter, position);
    }

    @Override
    @SourceType
    public int onDialogButtonClick(@NonNull DialogInterface dialog, int which) {
        // Dialog button clicks skip the duplicate filter; the source type comes straight from the
        // processor.
        return AnalyticsEventProcessor.getInstance().onDialogButtonClick(dialog, which);
    }

    @Override
    public void onAppStartStop(String state) {
        // The processor handles the state first. The stop state "0" also triggers an upload and a
        // local broadcast, through the plugin manager, on the application context.
        AnalyticsEventProcessor.getInstance().onAppStartStop(state);

        // 应用进入后台（"0"）时触发上传并发送上传广播
        if ("0".equalsIgnoreCase(state)) {
            Context appContext = AppContext.getContext();
            // The upload is requested before the broadcast is sent.
            AnalyticsUploadManager.getInstance().triggerUpload();
            // Receivers must register this exact action string to hear about the upload.
            Intent intent = new Intent("sdk_cydetec_dig_upload_event_action");
            PluginLocalBroadcastManager.sendBroadcast(
                    PluginLocalBroadcastManager.getInstance(appContext), intent);
        }
    }

    @Override
    public void onActivityResumed(Activity activity, String state) {
        // The AdapterTracker is notified only for the leave state "0", and before the processor.
        if ("0".equalsIgnoreCase(state)) {
            AdapterTracker.getInstance().onActivityResumed(activity);
        }
        AnalyticsEventProcessor.getInstance().onActivityResumed(activity, state);
    }

    /**
     * Unlike resume, pause does no state check and only forwards to the processor.
     */
    @Override
    public void onActivityPaused(Activity activity, String state) {
        AnalyticsEventProcessor.getInstance().onActivityPaused(activity, state);
    }
}
