/*
 * Draggable rounded card shown as a system overlay window. attachContent adds one child at a fixed
 * size, show adds the card to the WindowManager at the positive end of its x range, and dismiss
 * removes it. Touches that move more than a few pixels are taken from the child and turned into
 * window moves, clamped per axis. On release, an ObjectAnimator slides the window to the nearer
 * side through the xPosition property. attachContent must run before show, since show uses the
 * stored width for the start position.
 */
package com.cydetec.common.vr.floatview;

import android.animation.ObjectAnimator;
import android.content.Context;
import android.graphics.PixelFormat;
import android.os.Build;
import android.support.annotation.NonNull;
import android.support.v7.widget.CardView;
import android.view.MotionEvent;
import android.view.View;
import android.view.WindowManager;
import android.view.animation.AccelerateDecelerateInterpolator;

import com.cydetec.common.vr.base.AppResources;

class FloatWindowView extends CardView {

    private static final String TAG = "FloatWindow";
    /**
     * Makes only the first snap slower, 600 ms against 200 ms afterwards.
     */
    private boolean firstSnap = true;
    private int screenWidth;
    private int screenHeight;
    WindowManager windowManager;
    private WindowManager.LayoutParams layoutParams;
    private View mContentView;
    private int mWidth;
    private int mHeight;

    private FloatWindowView(Context context) {
        super(context);
        init();
    }

    private void init() {
        windowManager = (WindowManager) getContext().getSystemService(Context.WINDOW_SERVICE);
        setRadius(getContext().getResources().getDimension(AppResources.DimenRes2.vr_small_window_radius));
    }

    public static FloatWindowView create(@NonNull Context context) {
        return new FloatWindowView(context);
    }

    /**
     * Stores the pixel size used by show and by the drag limits; it is the child's layout size
     * inside the card.
     */
    public FloatWindowView attachContent(@NonNull View contentView, int width, int height) {
        this.mContentView = contentView;
        this.mHeight = height;
        this.mWidth = width;
        addView(contentView, mWidth, mHeight);
        return this;
    }


    /**
     * Not focusable, so key input keeps going to the windows behind. The starting x is the
     * positive end of the drag range: a screen width of 1080 and a card width of 360 give 540 −
     * 180 = 360.
     */
    public FloatWindowView show() {
        updateScreenSize(windowManager);

        layoutParams = new WindowManager.LayoutParams();
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            layoutParams.type = WindowManager.LayoutParams.TYPE_APPLICATION_OVERLAY;
        } else {
            layoutParams.type = WindowManager.LayoutParams.TYPE_SYSTEM_ALERT;
        }
        layoutParams.flags =
                WindowManager.LayoutParams.FLAG_NOT_FOCUSABLE;
        layoutParams.width = WindowManager.LayoutParams.WRAP_CONTENT;
        layoutParams.height = WindowManager.LayoutParams.WRAP_CONTENT;
        layoutParams.format = PixelFormat.TRANSPARENT;
        //这里是调整显示的位置
        layoutParams.x = screenWidth / 2 - mWidth / 2;
        windowManager.addView(this, layoutParams);

        return this;
    }

    public void dismiss() {
        windowManager.removeView(this);
    }

    private void updateScreenSize(WindowManager windowManager) {
        screenWidth = windowManager.getDefaultDisplay().getWidth(); //窗口宽度
        screenHeight = windowManager.getDefaultDisplay().getHeight(); //窗口高度
    }

    /**
     * Last raw pointer position seen by onInterceptTouchEvent; during a move it briefly holds the
     * per-event delta instead.
     */
    float lastTouchX;
    float lastTouchY;

    /**
     * A move of more than 4 pixels on either axis since the previous event hands the gesture to
     * onTouchEvent; smaller steps keep going to the child, so taps still reach it.
     */
    @Override
    public boolean onInterceptTouchEvent(MotionEvent event) {
        switch (event.getAction()) {
            case MotionEvent.ACTION_DOWN:
                lastTouchX = event.getRawX();
                lastTouchY = event.getRawY();
                // Seeds onTouchEvent's tracking too, because an intercepted gesture reaches
                // onTouchEvent without its DOWN event.
                touchDeltaX = event.getRawX();
                touchDeltaY = event.getRawY();
                updateScreenSize(windowManager);
                break;
            case MotionEvent.ACTION_MOVE:
                lastTouchX = event.getRawX() - lastTouchX;
                lastTouchY = event.getRawY() - lastTouchY;
                if (Math.abs(lastTouchX) > 4 || Math.abs(lastTouchY) > 4) {
                    // 移动超过阈值，当前View拦截，交给自己处理拖动
                    lastTouchX = event.getRawX();
                    lastTouchY = event.getRawY();
                    return true;
                } else {
                    lastTouchX = event.getRawX();
                    lastTouchY = event.getRawY();
                }
                break;
        }
        // 当前View不拦截，交给子view处理
        return false;
    }

    float touchDeltaX;
    float touchDeltaY;

    /**
     * Each move of more than 3 pixels adds the per-event delta to the window position, and each
     * axis is checked on its own. With a 1080 screen and a width of 360 the x limit is 360, so a
     * move from 350 by 20 to 370 leaves x at 350 while y may still change.
     */
    @Override
    public boolean onTouchEvent(MotionEvent event) {
        switch (event.getAction()) {
            case MotionEvent.ACTION_DOWN:
                touchDeltaX = event.getRawX();
                touchDeltaY = event.getRawY();
                updateScreenSize(windowManager);
                break;
            case MotionEvent.ACTION_MOVE:
                touchDeltaX = event.getRawX() - touchDeltaX;
                touchDeltaY = event.getRawY() - touchDeltaY;
                if (Math.abs(touchDeltaX) > 3 || Math.abs(touchDeltaY) > 3) {
                    float x = layoutParams.x + touchDeltaX;
                    float y = layoutParams.y + touchDeltaY;
                    if (Math.abs(x) <= screenWidth / 2 - mWidth / 2) {
                        layoutParams.x = (int) x;
                    }
                    if (Math.abs(y) <= screenHeight / 2 - mHeight / 2) {
                        layoutParams.y = (int) y;
                    }
                    windowManager.updateViewLayout(this, layoutParams);
                }
                // Reset to the current point on every move, small ones included, so the next delta
                // is measured from here.
                touchDeltaX = event.getRawX();
                touchDeltaY = event.getRawY();
                break;
            case MotionEvent.ACTION_UP:
                snapToEdge();
                break;
        }
        return super.onTouchEvent(event);
    }

    /**
     * The sign of x picks the side: negative goes to −limit, zero or positive to +limit.
     * ObjectAnimator reads the start value through getXPosition and writes each frame through
     * setXPosition.
     */
    private void snapToEdge() {
        int endX;
        if (layoutParams.x < 0) {
            endX = -(screenWidth / 2 - mWidth / 2);
        } else {
            endX = screenWidth / 2 - mWidth / 2;
        }
        ObjectAnimator xAnim = ObjectAnimator.ofInt(this, "xPosition", endX);
        xAnim.setInterpolator(new AccelerateDecelerateInterpolator());
        xAnim.setDuration(firstSnap ? 600 : 200);
        xAnim.start();
        firstSnap = false;
    }

    private int xPosition;

    public int getXPosition() {
        xPosition = layoutParams.x;
        return xPosition;
    }

    /**
     * The attach check keeps an animation that outlives dismiss() from updating a removed view;
     * any other exception is only printed.
     */
    public void setXPosition(int xPosition) {
        try {
            if (isAttachedToWindow()) {
                this.xPosition = xPosition;
                //这里是调整显示的位置
                layoutParams.x = xPosition;
                windowManager.updateViewLayout(this, layoutParams);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }
}
