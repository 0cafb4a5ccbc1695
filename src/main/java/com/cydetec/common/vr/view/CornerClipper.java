package com.cydetec.common.vr.view;

import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Path;
import android.graphics.PorterDuff;
import android.graphics.RectF;
import android.graphics.Region;
import android.os.Build;
import android.support.annotation.ColorInt;
import android.support.annotation.IntDef;
import android.view.View;

import com.cydetec.common.vr.util.AndroidVersion;

import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;

/**
 * 自定义view的四角，用于裁剪
 */
public class CornerClipper {

    /**
     * Corner flags are single bits so callers can OR them together; ALL (0xf) is all four bits.
     */
    public static final int CORNER_TOP_LEFT = 1;
    public static final int CORNER_TOP_RIGHT = 2;
    public static final int CORNER_BOTTOM_RIGHT = 4;
    public static final int CORNER_BOTTOM_LEFT = 8;
    public static final int ALL = 0xf;

    @IntDef(flag = true,
            value = {
                    CORNER_TOP_LEFT,
                    CORNER_TOP_RIGHT,
                    CORNER_BOTTOM_RIGHT,
                    CORNER_BOTTOM_LEFT,
                    ALL
            })
    @Retention(RetentionPolicy.SOURCE)
    public @interface CornerFlag {
    }

    private final Path clipPath = new Path();

    private final RectF rect = new RectF();

    /**
     * Holds an x/y radius pair per corner in the order top-left, top-right, bottom-right,
     * bottom-left, which is the order Path.addRoundRect reads.
     */
    private final float[] radii = new float[8];

    @ColorInt
    private int fillColor = Color.TRANSPARENT;

    public CornerClipper(View view) {
        setSoftwareLayer(view);
    }

    private void setSoftwareLayer(View view) {
        // Only versions below KitKat are switched to a software layer; newer versions keep the
        // view's current layer type.
        if (AndroidVersion.isBelow(Build.VERSION_CODES.KITKAT)) {
            view.setLayerType(View.LAYER_TYPE_SOFTWARE, null);
        }
    }

    /**
     * Set the view's size.
     *
     * @param width  The width of the view.
     * @param height The height of the view.
     */
    public void setSize(int width, int height) {
        // Mask drawing is confined to the rect.
        rect.set(0, 0, width, height);
        // Radii set before the first setSize are applied to a 0x0 rect until this runs.
        updatePath();
    }

    /**
     * 更新圆角裁剪区域
     */
    private void updatePath() {
        // Adds a round rect.
        clipPath.rewind();
        // rewind empties the path first, so each update replaces the outline instead of adding a
        // second one.
        clipPath.addRoundRect(rect, radii, Path.Direction.CW);
    }

    /**
     * Draws the region outside the current clip mask.
     *
     * @param canvas The canvas.
     */
    public void drawOutside(Canvas canvas) {
        // save/restore confine the DIFFERENCE clip to this call so later drawing on the canvas is
        // not clipped.
        canvas.save();
        canvas.clipPath(clipPath, Region.Op.DIFFERENCE);
        // SRC replaces the pixels outside the rounded rect, so a transparent fillColor clears the
        // corners rather than leaving them untouched.
        canvas.drawColor(fillColor, PorterDuff.Mode.SRC);
        canvas.restore();
    }


    /**
     * 外部显示区域背景色
     *
     * @param outsideColor color
     */
    public void setBackgroundColor(@ColorInt int outsideColor) {
        fillColor = outsideColor;
    }


    /**
     * Set a uniform corner radius for the given corners.
     *
     * @param radius  Corner radius.
     * @param corners Corners to change. See {@link CornerFlag}.
     */
    public void setUniformRadius(float radius, @CornerFlag int corners) {
        setRadius(radius, radius, corners);
    }

    /**
     * 设置圆角半径
     *
     * @param radiusX x 半径
     * @param radiusY y 半径
     * @param corners Corners to change. See {@link CornerFlag}.
     */
    public void setRadius(float radiusX, float radiusY, @CornerFlag int corners) {
        if (hasCorner(corners, CORNER_TOP_LEFT)) {
            radii[0] = radiusX;
            radii[1] = radiusY;
        }
        if (hasCorner(corners, CORNER_TOP_RIGHT)) {
            radii[2] = radiusX;
            radii[3] = radiusY;
        }
        if (hasCorner(corners, CORNER_BOTTOM_RIGHT)) {
            radii[4] = radiusX;
            radii[5] = radiusY;
        }
        if (hasCorner(corners, CORNER_BOTTOM_LEFT)) {
            radii[6] = radiusX;
            radii[7] = radiusY;
        }
        // The path is rebuilt only when at least one of the four corner bits is set; corners of 0
        // changes nothing.
        if ((corners & ALL) > 0) {
            updatePath();
        }
    }

    /**
     * Set the corner radii.
     *
     * @param topLeft Top-left corner radius.
     * @param topRight Top-right corner radius.
     * @param bottomRight Bottom-right corner radius.
     * @param bottomLeft Bottom-left corner radius.
     */
    public void setRadii(float topLeft, float topRight, float bottomRight, float bottomLeft) {
        radii[0] = radii[1] = topLeft;
        radii[2] = radii[3] = topRight;
        radii[4] = radii[5] = bottomRight;
        radii[6] = radii[7] = bottomLeft;

        updatePath();
    }

    private static boolean hasCorner(@CornerFlag int needle, @CornerFlag int flag) {
        // True only when every bit of flag is set in needle, e.g. needle ALL (0xf) with flag 4
        // gives true, needle 3 with flag 4 gives false.
        return (needle & flag) == flag;
    }

}
