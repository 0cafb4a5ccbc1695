/*
 * Floating debug panel showing device and app memory figures. init inflates the layout at 200×400
 * dp and wires a close button that stops DebugService and a refresh button. It fills the figures
 * once and then refreshes them every 2 seconds through a self-posting Handler message. addToWindow
 * shows the panel as a non-focusable overlay and removeFromWindow takes it down. Dragging and
 * snapping to the nearer side follow FloatWindowView's rules, except that the limits use the
 * laid-out width and height.
 */
package com.cydetec.common.vr.floatview;

import android.animation.ObjectAnimator;
import android.annotation.SuppressLint;
import android.content.Context;
import android.content.Intent;
import android.graphics.PixelFormat;
import android.os.Build;
import android.os.Handler;
import android.os.Message;
import android.support.v7.widget.LinearLayoutCompat;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.WindowManager;
import android.view.animation.AccelerateDecelerateInterpolator;
import android.widget.TextView;

import com.cydetec.common.vr.base.AppResources;
import com.cydetec.common.vr.util.MemoryUtil;

import java.util.Map;

/**
 * 内存剩余信息展示
 */
class MemoryTipView extends LinearLayoutCompat {

    private static final String TAG = "LockBotton";
    Handler handler;
    private MemoryTipListener listener;
    private boolean firstSnap = true;

    private int screenWidth;
    private int screenHeight;
    private String url;

    TextView sysTotalMemoryText;
    TextView sysAvailMemoryText;
    TextView appMaxMemoryText;
    TextView appTotalMemoryText;
    TextView appTotalUsedMemoryText;
    TextView appAvailMemoryText;
    TextView appJavaMemoryText;
    TextView appNativeMemoryText;
    TextView appGraphicsMemoryText;
    TextView appCodeMemoryText;
    TextView appStackMemoryText;
    TextView appOtherMemoryText;

    public MemoryTipView(Context context) {
        super(context);
        init();
    }

    public MemoryTipView(Context context, AttributeSet attrs) {
        super(context, attrs);
        init();
    }

    public void setListener(MemoryTipListener listener) {
        this.listener = listener;
    }

    @SuppressLint("HandlerLeak")
    private void init() {
        setOrientation(LinearLayoutCompat.VERTICAL);
        View view = LayoutInflater.from(getContext()).inflate(AppResources.LayoutRes2.cl_layout_memory_tip, this, false);
        // 200 × 400 dp is converted to pixels with the screen density, and the inflated root is
        // added at that fixed size rather than its XML size.
        addView(view, dpToPx(getContext(), 200), dpToPx(getContext(), 400));
        view.findViewById(AppResources.IdRes2.closeBt).setOnClickListener(new OnClickListener() {
            //关闭内存检测，同时停止服务
            @Override
            public void onClick(View v) {
                closeAndStopService();
            }
        });
        view.findViewById(AppResources.IdRes2.refreshBt).setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                refreshMemoryInfo();
            }
        });
        sysTotalMemoryText = (TextView) view.findViewById(AppResources.IdRes2.sysTotalMemory);
        sysAvailMemoryText = (TextView) view.findViewById(AppResources.IdRes2.sysAvaiMemory);
        appMaxMemoryText = (TextView) view.findViewById(AppResources.IdRes2.appMaxMemory);
        appTotalMemoryText = (TextView) view.findViewById(AppResources.IdRes2.appTotalMemory);
        appAvailMemoryText = (TextView) view.findViewById(AppResources.IdRes2.appAvaiMemory);
        appTotalUsedMemoryText = (TextView) view.findViewById(AppResources.IdRes2.appTotalUsedMemory);
        appJavaMemoryText = (TextView) view.findViewById(AppResources.IdRes2.appJavaMemory);
        appNativeMemoryText = (TextView) view.findViewById(AppResources.IdRes2.appNativeMemory);
        appGraphicsMemoryText = (TextView) view.findViewById(AppResources.IdRes2.appGraphicsMemory);
        appCodeMemoryText = (TextView) view.findViewById(AppResources.IdRes2.appCodeMemory);
        appStackMemoryText = (TextView) view.findViewById(AppResources.IdRes2.appStackMemory);
        appOtherMemoryText = (TextView) view.findViewById(AppResources.IdRes2.appOtherMemory);
        // Fills the texts once right away; the periodic refresh only starts 2 seconds later.
        refreshMemoryInfo();

        // Handler() binds to the Looper of the thread running the constructor. Message 10010
        // re-posts itself, so the refresh repeats until closeAndStopService or removeFromWindow
        // clears the queue.
        handler = new Handler() {
            @Override
            public void handleMessage(Message msg) {
                super.handleMessage(msg);
                if (msg.what == 10010) {
                    refreshMemoryInfo();//默认2秒刷一次，手动一次一刷新
                    handler.sendEmptyMessageDelayed(10010, 2000);
                }
            }
        };
        handler.sendEmptyMessageDelayed(10010, 2000);
    }

    /**
     * Rounds to the nearest pixel: 200 dp at density 2.625 is 525.0, and adding 0.5 then
     * truncating gives 525; 7 dp at 1.5 is 10.5, which becomes 11.
     */
    private static int dpToPx(Context context, float dpValue) {
        final float scale = context.getResources().getDisplayMetrics().density;
        return (int) (dpValue * scale + 0.5f);
    }

    /**
     * Requests a GC first so the heap figures count less unreachable garbage. Below Android 6.0 no
     * breakdown is fetched, the map stays null and no text changes. The Runtime numbers are bytes
     * divided by 1024 × 1024, e.g. 268435456 bytes shows as 256.0MB. All values are printed with
     * one decimal in the default locale.
     */
    private void refreshMemoryInfo() {
        Runtime.getRuntime().gc();//主动内存回收
        Map<String, Double> map = null;
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            map = MemoryUtil.getMemoryBreakdown(getContext());
        }
        if (map != null) {
            float max = (float) (Runtime.getRuntime().maxMemory() * 1.0 / (1024 * 1024));//最大可用内存
            float total = (float) (Runtime.getRuntime().totalMemory() * 1.0 / (1024 * 1024));//已分配内存
            // This is only the unused part of the heap already allocated (total), not of max.
            float free = (float) (Runtime.getRuntime().freeMemory() * 1.0 / (1024 * 1024));//已分配内存中的空闲部分

            sysTotalMemoryText.setText("最大内存：" + MemoryUtil.getTotalMemory(getContext()));
            sysAvailMemoryText.setText("可用内存：" + MemoryUtil.getAvailableMemory(getContext()));

            appMaxMemoryText.setText("最大可分配内存：" + String.format("%.1f", max) + "MB");
            appTotalMemoryText.setText("已分配内存：" + String.format("%.1f", total) + "MB");
            appAvailMemoryText.setText("可用内存：" + String.format("%.1f", free) + "MB");
            // The breakdown values are shown as MemoryUtil returns them, read under the keys
            // total, java, native, graphics, code, stack and other.
            appTotalUsedMemoryText.setText("已用内存：" + String.format("%.1f", map.get("total")) + "MB");
            appJavaMemoryText.setText("java内存：" + String.format("%.1f", map.get("java")) + "MB");
            appNativeMemoryText.setText("native：" + String.format("%.1f", map.get("native")) + "MB");
            appGraphicsMemoryText.setText("graphics：" + String.format("%.1f", map.get("graphics")) + "MB");
            appCodeMemoryText.setText("code：" + String.format("%.1f", map.get("code")) + "MB");
            appStackMemoryText.setText("stack：" + String.format("%.1f", map.get("stack")) + "MB");
            appOtherMemoryText.setText("other：" + String.format("%.1f", map.get("other")) + "MB");
        }

    }

    /**
     * Clears every pending refresh before stopping DebugService; this method itself does not
     * remove the view from the window.
     */
    private void closeAndStopService() {
        handler.removeCallbacksAndMessages(null);
        getContext().stopService(new Intent(getContext(), DebugService.class));
    }

    /**
     * Refreshes stop before removal, so no update runs on a view that has left the window.
     */
    public void removeFromWindow() {
        handler.removeCallbacksAndMessages(null);
        ((WindowManager) getContext().getSystemService(Context.WINDOW_SERVICE)).removeView(this);
    }

    WindowManager windowManager;
    private WindowManager.LayoutParams layoutParams;

    /**
     * Also records the WindowManager for the touch handlers, so dragging needs addToWindow to have
     * run. getWidth() is 0 until a layout pass, so on a 1080-pixel screen the panel starts at x =
     * −540; snapToEdge later uses the real width.
     */
    public void addToWindow() {
        WindowManager windowManager = (WindowManager) getContext().getSystemService(Context.WINDOW_SERVICE);
        updateScreenSize(windowManager);
        this.windowManager = windowManager;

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
        layoutParams.x = -(screenWidth / 2 - getWidth() / 2);
        windowManager.addView(this, layoutParams);
    }

    private void updateScreenSize(WindowManager windowManager) {
        screenWidth = windowManager.getDefaultDisplay().getWidth(); //窗口宽度
        screenHeight = windowManager.getDefaultDisplay().getHeight(); //窗口高度
    }

    float lastTouchX;
    float lastTouchY;

    /**
     * Same threshold as FloatWindowView: a move of more than 4 pixels on either axis since the
     * previous event takes the gesture for dragging, while smaller ones let the buttons receive
     * it.
     */
    @Override
    public boolean onInterceptTouchEvent(MotionEvent event) {
        switch (event.getAction()) {
            case MotionEvent.ACTION_DOWN:
                lastTouchX = event.getRawX();
                lastTouchY = event.getRawY();
                // Seeds onTouchEvent's tracking, since an intercepted gesture reaches it without
                // the DOWN.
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
     * Moves of more than 3 pixels shift the window, each axis kept only within ±(screen/2 − own
     * size/2); a 400-pixel-tall panel on a 2000-pixel screen may move y within ±800.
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
                    if (Math.abs(x) <= screenWidth / 2 - getWidth() / 2) {
                        layoutParams.x = (int) x;
                    }
                    if (Math.abs(y) <= screenHeight / 2 - getHeight() / 2) {
                        layoutParams.y = (int) y;
                    }
                    windowManager.updateViewLayout(this, layoutParams);
                }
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
     * Slides to −limit when x is negative and to +limit otherwise, using the current width; the
     * slide takes 600 ms the first time and 200 ms after.
     */
    private void snapToEdge() {
        int endX;
        if (layoutParams.x < 0) {
            endX = -(screenWidth / 2 - getWidth() / 2);
        } else {
            endX = screenWidth / 2 - getWidth() / 2;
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
     * Animator setter used by snapToEdge; each frame writes the position straight to the window
     * layout.
     */
    public void setXPosition(int xPosition) {
        this.xPosition = xPosition;
        //这里是调整显示的位置
        layoutParams.x = xPosition;
        windowManager.updateViewLayout(this, layoutParams);
    }

    public interface MemoryTipListener {

        void onShow();

        void onHide();

    }
}
