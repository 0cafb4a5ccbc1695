/*
 * Process-wide EventFilter that forwards each callback to one replaceable delegate. When no
 * delegate is set, it returns CollectMode.MODE_DEFAULT. The single instance is created lazily
 * through a holder class on the first getInstance call. Filtering counts as enabled only when a
 * delegate exists and itself reports enabled. Silent click events are handled separately and never
 * reach the delegate.
 */
package com.cydetec.sdk.analytics.internal.dispatch2;

import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.view.View;
import android.widget.Adapter;
import android.widget.AdapterView;
import android.widget.CompoundButton;

import com.cydetec.sdk.analytics.internal.event.BtnCheckStateChangeEvent;
import com.cydetec.sdk.analytics.internal.event.ListItemClickEvent;
import com.cydetec.sdk.analytics.internal.event.ViewClickEvent;
import com.cydetec.sdk.analytics.internal.event.ViewClickSilentEvent;

public class EventFilterDispatcher implements EventFilter {
    /**
     * The JVM initializes this nested class, and so builds the instance, only on first access
     * inside getInstance, once and under its class-initialization lock.
     */
    private static class Holder {
        static final EventFilterDispatcher instance = new EventFilterDispatcher();
    }

    public static EventFilterDispatcher getInstance() {
        return Holder.instance;
    }

    private EventFilterDispatcher() {
    }

    /**
     * Null until setDelegate is called, and setting null again clears an earlier delegate. While
     * it is null, every event callback returns MODE_DEFAULT.
     */
    @Nullable
    private EventFilter delegate;

    public void setDelegate(@Nullable EventFilter delegate) {
        this.delegate = delegate;
    }

    @Nullable
    public EventFilter getDelegate() {
        return delegate;
    }

    @Override
    public boolean isEnabled() {
        return delegate != null && delegate.isEnabled();
    }

    @Override
    public int onViewEvent(@NonNull View view, @NonNull ViewClickEvent event) {
        if (delegate == null) {
            return CollectMode.MODE_DEFAULT;
        }
        return delegate.onViewEvent(view, event);
    }

    @Override
    public int onAdapterViewEvent(@NonNull AdapterView<? extends Adapter> parent,
                                  @NonNull View view, @NonNull ListItemClickEvent event) {
        if (delegate == null) {
            return CollectMode.MODE_DEFAULT;
        }
        return delegate.onAdapterViewEvent(parent, view, event);
    }

    @Override
    public int onCompoundButtonEvent(@NonNull CompoundButton buttonView,
                                     @NonNull BtnCheckStateChangeEvent event) {
        if (delegate == null) {
            return CollectMode.MODE_DEFAULT;
        }
        return delegate.onCompoundButtonEvent(buttonView, event);
    }

    /**
     * Not part of EventFilter and never consults the delegate, so MODE_CUSTOM is returned even
     * when a delegate is set.
     */
    public int onViewStateEvent(@NonNull View widget, @NonNull ViewClickSilentEvent event) {
        //点击静默事件是否符合采集要求，默认返回自定义模式, 不进行过滤
        return CollectMode.MODE_CUSTOM;
    }
}
