/*
 * Abstract FrameLayout that fixes the calls a loading overlay must answer. These cover showing and
 * hiding itself, taking a logo from a URL or a drawable resource, showing a progress value and
 * freeing its images. Each subclass chooses its own layout and progress widget.
 */
package com.cydetec.common.vr.view;

import android.content.Context;
import android.support.annotation.DrawableRes;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.util.AttributeSet;
import android.widget.FrameLayout;

/**
 * 加载过度layout的抽象
 */
public abstract class AbstractLoadingGroup extends FrameLayout {
    public AbstractLoadingGroup(@NonNull Context context, @Nullable AttributeSet attrs) {
        super(context, attrs);
    }

    /**
     * 显示过度
     */
    public abstract void show();

    /**
     * 设置logo的url
     */
    public abstract void setLogoUrl(String logoUrl);

    /**
     * 设置logo
     */
    public abstract void setLogo(@DrawableRes int logo);

    /**
     * 设置加载百分比
     */
    public abstract void setProgress(Integer progress);

    /**
     * 隐藏过度layout
     */
    public abstract void dismiss();

    /**
     * 释放资源
     */
    public abstract void release();
}
