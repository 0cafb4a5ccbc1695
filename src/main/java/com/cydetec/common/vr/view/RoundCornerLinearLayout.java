/*
 * LinearLayout that paints over its corners so that they look rounded. A CornerClipper holds the
 * corner color, the four radii and the view size. The radii and color are read from styled
 * attributes, and the size is refreshed on every resize. After the normal drawing, draw() asks the
 * clipper to paint outside the rounded outline.
 */
package com.cydetec.common.vr.view;

import android.annotation.TargetApi;
import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Canvas;
import android.graphics.Color;
import android.util.AttributeSet;
import android.widget.LinearLayout;

import com.cydetec.common.vr.base.AppResources;

public class RoundCornerLinearLayout extends LinearLayout {

    /**
     * Created with the view before any constructor body runs, so init and onSizeChanged can always
     * use it.
     */
    private final CornerClipper roundCornerClipper = new CornerClipper(this);

    public RoundCornerLinearLayout(Context context) {
        super(context);
        init(context, null, 0, 0);
    }

    public RoundCornerLinearLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
        init(context, attrs, 0, 0);
    }

    public RoundCornerLinearLayout(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        init(context, attrs, defStyleAttr, 0);
    }

    @TargetApi(21)
    public RoundCornerLinearLayout(Context context, AttributeSet attrs, int
            defStyleAttr, int defStyleRes) {
        super(context, attrs, defStyleAttr, defStyleRes);
        init(context, attrs, defStyleAttr, defStyleRes);
    }

    private void init(Context context, AttributeSet attrs, int defStyleAttr, int defStyleRes) {
        // Without attributes, as when built from code, no color or radii are passed to the
        // clipper; getRoundCornerClipper lets code set them.
        if (attrs == null) {
            return;
        }
        TypedArray array = context.obtainStyledAttributes(attrs, AppResources.Styleable
                        .cl_roundCornerLinearLayout,
                defStyleAttr, defStyleRes);
        //获取自定义属性corner_color,没有设置时返回0
        roundCornerClipper.setBackgroundColor(array.getColor(
                AppResources.Styleable.cl_roundCornerLinearLayout_corner_color, Color.TRANSPARENT));

        // Each radius defaults to 0 when it is unset, which leaves that corner square.
        int topLeft = array.getDimensionPixelSize(AppResources.Styleable
                .cl_roundCornerLinearLayout_top_left_radius, 0);
        int topRight = array.getDimensionPixelSize(AppResources.Styleable
                .cl_roundCornerLinearLayout_top_right_radius, 0);
        int bottomLeft = array.getDimensionPixelSize(AppResources.Styleable
                .cl_roundCornerLinearLayout_bottom_left_radius, 0);
        int bottomRight = array.getDimensionPixelSize(AppResources.Styleable
                .cl_roundCornerLinearLayout_bottom_right_radius, 0);
        // The radii are passed clockwise starting at top-left, so bottom-right comes before
        // bottom-left.
        roundCornerClipper.setRadii(topLeft, topRight, bottomRight, bottomLeft);
        array.recycle();
    }


    @Override
    public void draw(Canvas canvas) {
        // Background and children are drawn first, so the corner paint covers them.
        super.draw(canvas);
        int saveCount;
        // The save and restore keep any clip or transform the clipper applies from leaking into
        // later drawing on this canvas.
        saveCount = canvas.save();
        roundCornerClipper.drawOutside(canvas);
        canvas.restoreToCount(saveCount);

    }

    @Override
    protected void onSizeChanged(int w, int h, int oldw, int oldh) {
        super.onSizeChanged(w, h, oldw, oldh);
        // The clipper needs the current size to place the corners; until the first layout it has
        // no size.
        roundCornerClipper.setSize(w, h);
    }

    public CornerClipper getRoundCornerClipper() {
        return roundCornerClipper;
    }

}
