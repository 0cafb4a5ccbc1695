/*
 * ImageView whose measured size is forced to a fixed width-to-height ratio. The ratio and the
 * leading side come from XML attributes or from the setters. onMeasure lets the base class measure
 * first, keeps the leading side and derives the other side from the ratio.
 */
package com.cydetec.common.vr.view;

import android.content.Context;
import android.content.res.TypedArray;
import android.support.v7.widget.AppCompatImageView;
import android.util.AttributeSet;

import com.cydetec.common.vr.base.AppResources;

/**
 * Simple extension of {@link AppCompatImageView} which sizes the view to a fixed aspect ratio.
 */
public class NaspectRatioImageView extends AppCompatImageView {

    /**
     * These values match the integers read from the dominant_measurement attribute.
     */
    public static final int MEASURE_WIDTH = 0;
    public static final int MEASURE_HEIGHT = 1;

    /**
     * A ratio of 1 gives a square view.
     */
    private static final float DEFAULT_ASPECT_RATIO = 1f;
    private static final int DEFAULT_DOMINANT_MEASUREMENT = MEASURE_WIDTH;

    private float mAspectRatio = DEFAULT_ASPECT_RATIO;
    private int dominantMeasurement = DEFAULT_DOMINANT_MEASUREMENT;

    /**
     * Without attributes init is skipped, so the defaults stay until the setters are used.
     */
    public NaspectRatioImageView(Context context) {
        super(context);
    }

    public NaspectRatioImageView(Context context, AttributeSet attrs) {
        super(context, attrs);
        init(context, attrs);
    }

    public NaspectRatioImageView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        init(context, attrs);
    }

    private void init(Context context, AttributeSet attrs) {
        // The TypedArray is recycled in finally, even if reading a value throws.
        TypedArray array = context.obtainStyledAttributes(attrs, AppResources.StyleableRes2.cl_aspectRatioImageView);
        try {
            mAspectRatio = array.getFloat(AppResources.StyleableRes2.cl_aspectRatioImageView_aspect_ratio, DEFAULT_ASPECT_RATIO);
            dominantMeasurement = array.getInt(AppResources.StyleableRes2.cl_aspectRatioImageView_dominant_measurement, DEFAULT_DOMINANT_MEASUREMENT);
        } finally {
            array.recycle();
        }
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        // super.onMeasure must run first so that getMeasuredWidth and getMeasuredHeight hold the
        // base size.
        super.onMeasure(widthMeasureSpec, heightMeasureSpec);
        int width;
        int height;
        switch (dominantMeasurement) {
            case MEASURE_WIDTH:
                width = getMeasuredWidth();
                // For example, width 300 and ratio 1.5 give height 200; with height leading, 200
                // gives width 300. The cast drops any fraction, and the result replaces the base
                // size without checking the parent's limits.
                height = (int) (width / mAspectRatio);
                break;
            case MEASURE_HEIGHT:
                height = getMeasuredHeight();
                width = (int) (height * mAspectRatio);
                break;
            default:
                // The attribute read in init is not checked, so an unknown value fails here on the
                // first measure pass.
                throw new IllegalStateException("Unknown measurement with ID " + dominantMeasurement);
        }
        setMeasuredDimension(width, height);
    }

    /**
     * @return aspect ratio
     */
    public float getAspectRatio() {
        return mAspectRatio;
    }

    /**
     * Sets the aspect ratio for this view.
     *
     * @param aspectRatio The image's aspect ratio (width / height).
     */
    public void setAspectRatio(float aspectRatio) {
        this.mAspectRatio = aspectRatio;
        // requestLayout makes the next measure pass use the new ratio.
        requestLayout();
    }

    /**
     * @return the dominant measurement for the view
     */
    public int getDominantMeasurement() {
        return dominantMeasurement;
    }

    /**
     * Sets which measurement is dominant; the other one follows from the aspect ratio.
     *
     * @param dominantMeasurement Either {@link #MEASURE_WIDTH} or {@link #MEASURE_HEIGHT}.
     */
    public void setDominantMeasurement(int dominantMeasurement) {
        // Any value other than the two constants is refused before the field changes.
        if (dominantMeasurement != MEASURE_HEIGHT && dominantMeasurement != MEASURE_WIDTH) {
            throw new IllegalArgumentException("Invalid measurement type.");
        }
        this.dominantMeasurement = dominantMeasurement;
        requestLayout();
    }
}
