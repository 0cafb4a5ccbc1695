/*
 * Loading overlay with a logo, a circular progress view and a VrLoadingView animation, inflated
 * from its own layout into this FrameLayout. It starts hidden. show makes it visible and starts
 * the animation, and dismiss stops the animation and hides it again. A logo loaded by URL is
 * scaled so its height matches the measured height of the logo view and its width keeps the
 * bitmap's proportions.
 */
package com.cydetec.common.vr.view;

import android.content.Context;
import android.graphics.Bitmap;
import android.support.annotation.DrawableRes;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.widget.ImageView;
import android.widget.RelativeLayout;

import com.bumptech.glide.request.target.SimpleTarget;
import com.bumptech.glide.request.transition.Transition;
import com.cydetec.common.vr.base.AppResources;
import com.cydetec.common.vr.util.BitmapUtils;
import com.cydetec.imageloader2.loader.GlideApp;

/**
 * 圆圈加载过度
 */

public class CircleLoadingGroup extends AbstractLoadingGroup {

    private ImageView logoView;
    private CircleProgressView progressView;
    private VrLoadingView loadingView;

    public CircleLoadingGroup(@NonNull Context context, @Nullable AttributeSet attrs) {
        super(context, attrs);
        LayoutInflater.from(context).inflate(AppResources.LayoutRes2.cl_loading_group_circle, this);
        init();
    }

    private void init(){
        // Hidden from construction on, so nothing appears until show is called.
        setVisibility(GONE);
        loadingView = (VrLoadingView) findViewById(AppResources.IdRes2.loadingView);
        logoView = (ImageView) findViewById(AppResources.IdRes2.logoView);
        progressView = (CircleProgressView) findViewById(AppResources.IdRes2.progressCircle);
    }

    @Override
    public void show() {
        setVisibility(VISIBLE);
        loadingView.startLoading();
    }

    @Override
    public void setLogoUrl(String logoUrl){
        //先测量logo,用测量出的高度按比例缩放图片
        int widthSize = MeasureSpec.makeMeasureSpec((1 << 30) - 1, MeasureSpec.AT_MOST);
        int heightSize = MeasureSpec.makeMeasureSpec((1 << 30) - 1, MeasureSpec.AT_MOST);
        // Measures the logo view with the largest size a MeasureSpec can carry, so its height is
        // known before any layout pass has run.
        logoView.measure(widthSize, heightSize);
        final int logoHeight = logoView.getMeasuredHeight();
        // INVISIBLE keeps the logo's space while the bitmap loads; the callback below makes it
        // visible again.
        logoView.setVisibility(INVISIBLE);
        SimpleTarget<Bitmap> target = new SimpleTarget<Bitmap>() {
            @Override
            public void onResourceReady(@NonNull Bitmap resource, @Nullable Transition<? super Bitmap> transition) {
                //根据高度比例计算logo的宽度
                Bitmap bitmap = resource;
                int width = bitmap.getWidth();
                int height = bitmap.getHeight();
                // For example, a logo height of 60 and a 200x100 bitmap give a ratio of 0.6, so
                // the view becomes 120 by 60.
                float radio = (float)logoHeight/height;
                // The cast requires the logo view's parent in the inflated layout to be a
                // RelativeLayout.
                RelativeLayout.LayoutParams params = (RelativeLayout.LayoutParams) logoView.getLayoutParams();
                params.width = (int)(width*radio);
                params.height = logoHeight;
                logoView.setLayoutParams(params);
                logoView.setImageBitmap(bitmap);
                logoView.setVisibility(VISIBLE);
            }
        };
        GlideApp.with(getContext()).asBitmap().load(logoUrl).into(target);
    }

    @Override
    public void setLogo(@DrawableRes int logo) {
        logoView.setImageResource(logo);
    }

    @Override
    public void setProgress(Integer progressView) {
        // The parameter shadows the field of the same name, so the field is reached through this.
        this.progressView.setProgress(progressView);
        this.progressView.invalidate();
    }

    @Override
    public void dismiss() {
        loadingView.stopLoading();
        setVisibility(GONE);
    }

    @Override
    public void release() {
        BitmapUtils.recycleImageView(logoView);
    }
}
