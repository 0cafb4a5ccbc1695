/*
 * Loading overlay with a logo, a SeekBar used as a progress bar and a VrLoadingView animation,
 * inflated from its own layout. It starts hidden; show and dismiss toggle its visibility and start
 * or stop the animation.
 */
package com.cydetec.common.vr.view;

import android.content.Context;
import android.support.annotation.DrawableRes;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.widget.ImageView;
import android.widget.SeekBar;

import com.cydetec.common.vr.base.AppResources;
import com.cydetec.common.vr.util.BitmapUtils;
import com.cydetec.imageloader2.loader.GlideApp;

/**
 * 横向的加载过度
 */
public class HorizontalLoadingGroup extends AbstractLoadingGroup {
    private ImageView logoView;
    private SeekBar progressBar;
    private VrLoadingView loadingView;

    public HorizontalLoadingGroup(@NonNull Context context, @Nullable AttributeSet attrs) {
        super(context, attrs);
        LayoutInflater.from(context).inflate(AppResources.LayoutRes2.cl_loading_group_horizontal, this);
        init();
    }

    private void init() {
        setVisibility(GONE);
        logoView = (ImageView) findViewById(AppResources.IdRes2.logoView);
        progressBar = (SeekBar) findViewById(AppResources.IdRes2.progressBar);
        loadingView = (VrLoadingView) findViewById(AppResources.IdRes2.vrLoadingView);
    }

    @Override
    public void setLogoUrl(String logoUrl) {
        // The current drawable serves as the placeholder, so the old logo stays until the new one
        // is ready. dontAnimate skips the fade-in.
        GlideApp.with(getContext())
                .load(logoUrl)
                .dontAnimate()
                .placeholder(logoView.getDrawable()).into(logoView);
    }

    @Override
    public void setLogo(@DrawableRes int logo) {
        logoView.setImageResource(logo);
    }

    @Override
    public void setProgress(Integer progress) {
        // The Integer is unboxed into the SeekBar's int setter, which keeps the value within the
        // bar's range. A null value throws NullPointerException when unboxed.
        progressBar.setProgress(progress);
    }

    @Override
    public void dismiss() {
        loadingView.stopLoading();
        setVisibility(GONE);
    }

    @Override
    public void show() {
        setVisibility(VISIBLE);
        loadingView.startLoading();
    }

    @Override
    public void release() {
        BitmapUtils.recycleImageView(logoView);
    }
}
