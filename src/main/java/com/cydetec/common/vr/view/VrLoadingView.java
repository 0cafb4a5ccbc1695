/*
 * ImageView that plays a frame animation, scaled to the view's height, with an optional thin
 * circle drawn around it. startLoading loads the animation once, registers a one-time layout
 * listener that centers and scales the image, and posts a message. That message restarts the
 * animation from its first frame and, when repeat is set, posts itself again every 3160 ms.
 * stopLoading removes pending messages.
 */
package com.cydetec.common.vr.view;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Canvas;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.graphics.RectF;
import android.graphics.drawable.AnimationDrawable;
import android.os.Handler;
import android.os.Message;
import android.util.AttributeSet;
import android.view.View;
import android.widget.ImageView;

import com.cydetec.common.vr.base.AppResources;

public class VrLoadingView extends ImageView {
    private Handler mHandler;
    private Paint mPaint;
    private RectF arcBounds;
    private AnimationDrawable loadingAnimation;
    private boolean repeat;
    private boolean showCircle;
    /**
     * The drawable must be an animation-list, because startLoading casts it to AnimationDrawable.
     */
    private final int loadingDrawableId;

    public VrLoadingView(Context context, AttributeSet attrs) {
        super(context, attrs);
        // Only this two-argument constructor exists, so the view must be created with attributes,
        // for example from XML.
        TypedArray array = context.obtainStyledAttributes(attrs, AppResources.Styleable.VrLoadingView);
        repeat = array.getBoolean(AppResources.Styleable.VrLoadingView_repeat, false);
        showCircle = array.getBoolean(AppResources.Styleable.VrLoadingView_showcircle, true);
        loadingDrawableId = array.getResourceId(AppResources.Styleable.VrLoadingView_src, AppResources.DrawableRes.vr_loading);
        array.recycle();
        // MATRIX scale type is required for the matrix set in the layout listener to take effect.
        setScaleType(ImageView.ScaleType.MATRIX);
        // The Handler binds to the looper of the thread that builds the view. handleMessage relies
        // on startLoading having set loadingAnimation before the first message.
        mHandler = new Handler() {
            @Override
            public void handleMessage(Message msg) {
                // Stopping and then starting rewinds the animation to its first frame, so each
                // message replays it from the start.
                loadingAnimation.stop();
                loadingAnimation.start();
                if (repeat) {
                    mHandler.sendEmptyMessageDelayed(0, 3160);
                }
            }
        };
        mPaint = new Paint();
        mPaint.setColor(0xccffffff);
        mPaint.setStrokeWidth(2);
        mPaint.setAntiAlias(true);
        mPaint.setStyle(Paint.Style.STROKE);
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        // arcBounds stays null until the first layout after startLoading, so no circle is drawn
        // before that.
        if (showCircle && arcBounds != null)
            canvas.drawArc(arcBounds, 0, 360, false, mPaint);
    }

    public void startLoading() {
        // The drawable and the layout listener are set up only on the first call; later calls only
        // post the restart message.
        if (loadingAnimation == null) {
            loadingAnimation = (AnimationDrawable) getResources().getDrawable(loadingDrawableId);
            addOnLayoutChangeListener(new OnLayoutChangeListener() {
                @Override
                public void onLayoutChange(View v, int left, int top, int right, int bottom, int oldLeft, int oldTop, int oldRight, int oldBottom) {
                    // Only the intrinsic height is used, and length is the view's height, so the
                    // image and the view are both treated as square.
                    int width = loadingAnimation.getIntrinsicHeight();
                    int length = bottom - top;
                    // For example, with a 100 px tall view and a 50 px frame, scale = 100 × 0.8 /
                    // 50 = 1.6. The frame's center moves to the origin, grows to 80 px and moves
                    // to (50, 50), which centers it with 10 px of margin.
                    float scale = length * 0.8f / width;
                    Matrix mMatrix = new Matrix();
                    mMatrix.postTranslate(-width / 2, -width / 2);
                    mMatrix.postScale(scale, scale);
                    mMatrix.postTranslate(length / 2, length / 2);
                    setImageMatrix(mMatrix);
                    // The listener removes itself, so later layout changes do not rescale the
                    // image or move the circle.
                    removeOnLayoutChangeListener(this);
                    // The 1 px inset keeps the 2 px stroke inside the view's edge.
                    arcBounds = new RectF(1, 1, length - 1, length - 1);
                }
            });
            setImageDrawable(loadingAnimation);
        }
        // Posting with no delay runs the restart on the handler's thread. Each call posts another
        // message, so calls repeated in repeat mode stack up more restart loops.
        mHandler.sendEmptyMessageDelayed(0, 0);
    }

    public void stopLoading() {
        // Removes only the pending restarts; an animation already running plays on until it ends
        // unless it is set to loop.
        mHandler.removeCallbacksAndMessages(null);
    }

}
