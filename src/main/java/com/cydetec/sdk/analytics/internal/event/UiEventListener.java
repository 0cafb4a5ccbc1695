/*
 * Callbacks for UI events, all annotated to run on the UI thread. Three callbacks report scroll
 * offsets and bound positions for ScrollView, AdapterView and RecyclerView adapters. Four handle
 * item clicks, view clicks, compound-button changes and dialog button clicks, and each of these
 * returns an int annotated with SourceType.
 */
package com.cydetec.sdk.analytics.internal.event;

import android.content.DialogInterface;
import android.support.annotation.NonNull;
import android.support.annotation.UiThread;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.Adapter;
import android.widget.AdapterView;
import android.widget.CompoundButton;
import android.widget.ScrollView;

import com.cydetec.sdk.analytics.callback.SourceType;

@UiThread
public interface UiEventListener {
    @UiThread
    void onScrollChanged(ScrollView scrollView, int maxScrollOffset, boolean isBottom);

    @UiThread
    void onAdapterViewBound(@NonNull AdapterView adapterView, @NonNull Adapter adapter, int boundPosition);

    @UiThread
    void onRecyclerAdapterBound(@NonNull RecyclerView.Adapter adapter, int boundPosition);

    @SourceType
    @UiThread
    int wrapItemClickListener(@NonNull AdapterView<? extends Adapter> parent, @NonNull View view, int position, long id);

    @SourceType
    @UiThread
    int wrapClickListener(@NonNull View view, @NonNull View.OnClickListener listener);

    @UiThread
    @SourceType
    int onCompoundButtonChanged(@NonNull CompoundButton buttonView, boolean isChecked);

    @UiThread
    @SourceType
    int onDialogButtonClick(@NonNull DialogInterface dialog, int which);
}
