/*
 * Provides a base dialog that builds its own content on creation. onCreate inflates the layout
 * from getLayoutId, shows it full width, makes the dialog non-cancelable and then calls initViews.
 * Views can therefore be looked up only from initViews onward, and setProgressText lets callers
 * update a subclass's text.
 */
package com.cydetec.common.vr.view;

import android.app.Dialog;
import android.content.Context;
import android.os.Bundle;
import android.support.annotation.LayoutRes;
import android.support.annotation.NonNull;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

/**
 * common dialog base
 */
public abstract class BaseDialog extends Dialog {

    /**
     * Context given at construction; it supplies the LayoutInflater used in onCreate.
     */
    final Context mContext;

    public BaseDialog(@NonNull Context context, int themeResId) {
        super(context, themeResId);
        mContext = context;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        LayoutInflater inflater = (LayoutInflater) mContext.getSystemService(Context
                .LAYOUT_INFLATER_SERVICE);
        // No parent is given, so the inflated root's own layout params are dropped; the params
        // passed below replace them.
        View view = inflater.inflate(getLayoutId(), null, false);
        setContentView(view, new ViewGroup.LayoutParams(ViewGroup.LayoutParams
                .MATCH_PARENT,
                ViewGroup.LayoutParams.WRAP_CONTENT));
        // Runs after setContentView, so neither back nor an outside touch can close the dialog;
        // subclasses or callers must dismiss it themselves.
        setCancelable(false);
        setCanceledOnTouchOutside(false);
        // Called last, once the content exists, so findViewById in subclasses finds the inflated
        // views.
        initViews();
    }

    /**
     * Find views and set data to them
     */
    protected abstract void initViews();

    public abstract void setProgressText(String text);

    /**
     * Set the content layout
     *
     * @return The layout id of view
     */
    @LayoutRes
    public abstract int getLayoutId();
}
