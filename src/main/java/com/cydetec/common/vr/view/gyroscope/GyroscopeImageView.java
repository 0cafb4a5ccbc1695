/*
 * ImageView pinned to CENTER scale that shifts its drawable across the view by a tilt fraction of
 * how far the drawable overhangs the view. `GyroscopeManager` accumulates angles in
 * `tiltX`/`tiltY` and calls `setTilt` with ratios. `onMeasure` turns the drawable's intrinsic size
 * into maximum offsets, and `onDraw` translates the canvas by offset times ratio. Attaching
 * registers the host activity and then the view with the manager, and detaching undoes both. While
 * paused, tilt updates and offset measuring stop and the drawable is drawn unshifted.
 */
package com.cydetec.common.vr.view.gyroscope;

import android.app.Activity;
import android.content.Context;
import android.graphics.Canvas;
import android.support.annotation.Nullable;
import android.util.AttributeSet;
import android.widget.ImageView;

public class GyroscopeImageView extends ImageView {

    private static final String TAG = "GyroscopeImageView";

    /**
     * Set only through `setGyroscopeEnable`. While true, attaching to a window does not register
     * with the manager.
     */
    private boolean gyroscopeDisabled;
    /**
     * While true, `setTilt` drops updates, `onMeasure` keeps the old maximum offsets, and `onDraw`
     * skips the translation.
     */
    private boolean paused;

    public boolean isPaused() {
        return paused;
    }

    public void setOnPause(boolean paused) {
        this.paused = paused;
    }

    public GyroscopeImageView(Context context, @Nullable AttributeSet attrs) {
        super(context, attrs);
        init();
    }

    public GyroscopeImageView(Context context) {
        super(context);
        init();
    }

    public GyroscopeImageView(Context context, @Nullable AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        init();
    }

    private void init() {
        setScaleType(ScaleType.CENTER);
    }

    /**
     * Registers the view right away, whether or not it is attached. `registerView` marks it
     * enabled only if its activity is already registered.
     */
    public void setGyroscopeEnable(boolean enabled) {
        this.gyroscopeDisabled = !enabled;
        if (enabled) {
            GyroscopeManager.getInstance().registerView(this);
        } else {
            GyroscopeManager.getInstance().unregisterView(this);
        }
    }

    /**
     * 始终保持 CENTER 缩放
     */
    @Override
    public void setScaleType(ScaleType scale) {
        // Any requested type is replaced by CENTER, so the drawable keeps its intrinsic size and
        // the overhang stays available for the offsets to move across.
        super.setScaleType(ScaleType.CENTER);
    }

    @Override
    protected void onAttachedToWindow() {
        super.onAttachedToWindow();
        GyroscopeManager manager = GyroscopeManager.getInstance();
        // Registering does not make the view move by itself. The manager enables it only while its
        // host activity is registered, so the activity the view is shown in is registered here.
        if (manager != null && !gyroscopeDisabled) {
            if (getContext() instanceof Activity) {
                manager.registerActivity((Activity) getContext());
            }
            manager.registerView(this);
        }
    }

    @Override
    protected void onDetachedFromWindow() {
        super.onDetachedFromWindow();
        GyroscopeManager manager = GyroscopeManager.getInstance();
        if (manager != null) {
            // The view is removed first, then one registration of its activity, which matches the
            // one registration made per view on attach.
            manager.unregisterView(this);
            if (getContext() instanceof Activity) {
                manager.unregisterActivity((Activity) getContext());
            }
        }
    }

    private double tiltRatioX;
    private double tiltRatioY;

    /**
     * The manager passes ratios in -1..1: the clamped tilt divided by its maximum, with the axes
     * swapped.
     */
    public void setTilt(double ratioX, double ratioY) {
        if (isPaused()) {
            return;
        }
        this.tiltRatioX = ratioX;
        this.tiltRatioY = ratioY;
        invalidate();
    }

    private float maxOffsetX;
    private float maxOffsetY;
    private float offsetX;
    private float offsetY;

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {

        super.onMeasure(widthMeasureSpec, heightMeasureSpec);
        if (isPaused()) {
            return;
        }
        // Uses the size from the measure spec minus padding, not the measured size set by super.
        int fw = MeasureSpec.getSize(widthMeasureSpec) - getPaddingLeft() - getPaddingRight();
        int fh = MeasureSpec.getSize(heightMeasureSpec) - getPaddingTop() - getPaddingBottom();

        if (getDrawable() != null) {
            int iw = getDrawable().getIntrinsicWidth();
            int ih = getDrawable().getIntrinsicHeight();
            // Half the overhang on each side. Example: drawable 1000 wide in an 800-wide content
            // box gives 100. `abs` keeps the value positive when the drawable is smaller than the
            // view.
            maxOffsetX = Math.abs((iw - fw) * 0.5f);
            maxOffsetY = Math.abs((ih - fh) * 0.5f);
        }
    }

    @Override
    protected void onDraw(Canvas canvas) {
        if (getDrawable() != null && !isInEditMode() && !isPaused()) {
            // Stored so that `getOffsetX`/`getOffsetY` report the offset last drawn.
            // `VrWebviewActivity` copies these values into intent extras.
            offsetX = (float) (maxOffsetX * tiltRatioX);
            offsetY = (float) (maxOffsetY * tiltRatioY);
            canvas.save();
            canvas.translate(offsetX, offsetY);
            // Drawing inside save/restore keeps the translation from leaking into later drawing on
            // the same canvas.
            super.onDraw(canvas);
            canvas.restore();
        } else {
            super.onDraw(canvas);
        }
    }

    public float getOffsetX() {
        return offsetX;
    }

    public float getOffsetY() {
        return offsetY;
    }

    /**
     * Accumulated rotation angles in radians, written and clamped by `GyroscopeManager` within the
     * package.
     */
    protected double tiltX;
    protected double tiltY;
}
