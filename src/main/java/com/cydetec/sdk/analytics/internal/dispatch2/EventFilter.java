/*
 * Contract for choosing how a view click, a list-item click or a checked-state change is
 * collected. Each callback gets the widget and its event and returns a CollectMode code. isEnabled
 * reports whether the filter is active.
 */
package com.cydetec.sdk.analytics.internal.dispatch2;

import android.support.annotation.NonNull;
import android.view.View;
import android.widget.Adapter;
import android.widget.AdapterView;
import android.widget.CompoundButton;

import com.cydetec.sdk.analytics.internal.event.BtnCheckStateChangeEvent;
import com.cydetec.sdk.analytics.internal.event.ListItemClickEvent;
import com.cydetec.sdk.analytics.internal.event.ViewClickEvent;

public interface EventFilter {

    int onViewEvent(@NonNull View view, @NonNull ViewClickEvent event);

    int onAdapterViewEvent(@NonNull AdapterView<? extends Adapter> parent, @NonNull View view,
                           @NonNull ListItemClickEvent event);

    int onCompoundButtonEvent(@NonNull CompoundButton buttonView,
                              @NonNull BtnCheckStateChangeEvent event);


    boolean isEnabled();

}
