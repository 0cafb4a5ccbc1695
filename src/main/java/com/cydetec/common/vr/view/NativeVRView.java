/*
 * Shows a cube-map panorama through a VRRenderer on a GLSurfaceView. Builder.build copies the
 * scene values into the view and then creates and configures the renderer; a view made with a
 * constructor alone has no renderer. One-finger drags become yaw and pitch angles, a two-finger
 * pinch becomes zoom ratios, and lifting the finger asks the renderer to report the route.
 * Auto-rotation reposts a runnable on the UI thread until a touch arrives; onPause and onResume
 * stop it and pick it up again.
 */
package com.cydetec.common.vr.view;

import android.content.Context;
import android.graphics.PixelFormat;
import android.opengl.GLSurfaceView;
import android.util.AttributeSet;
import android.view.MotionEvent;

import com.cydetec.common.vr.view.render.VRRenderer;

import java.util.List;

/**
 * contain全景的opengl render
 */

public class NativeVRView extends GLSurfaceView {

    //渲染控制
    private VRRenderer renderer;
    /**
     * Serves both as the distance returned when fewer than two fingers are down and as the floor a
     * zoom ratio must exceed.
     */
    private static final float ZERO_OFFSET = 0.0F;
    private static final int EGL_CLIENT_VERSION = 2;
    /**
     * Equals GLSurfaceView.RENDERMODE_CONTINUOUSLY, and is also reused as the drag value of
     * touchMode.
     */
    private static final int RENDER_MODE_CONTINUOUS = 1;
    /**
     * touchMode value while two fingers are pinching.
     */
    private static final int ZOOM_STATE = 2;

    /**
     * Set to drag on the first finger down and to pinch on a second finger down; it only returns
     * to drag on the next first finger down.
     */
    private int touchMode;
    //x轴y轴偏移值
    private float lastTouchX;
    private float lastTouchY;
    private float yawAngle;
    /**
     * Both angles accumulate drag deltas; pitch is clamped to -45..45.
     */
    private float pitchAngle;
    //灵敏度
    private float pitchSensitivity = 0.03F;
    /**
     * Both sensitivities are replaced with screen-based values when the renderer is set up.
     */
    private float yawSensitivity = 0.03F;
    //双手放大
    private float pinchStartDistance;
    //用户操作,自动旋转控制
    private boolean userTouching = false;
    //自动旋转相关的
    private Runnable autoRotateRunnable;
    /**
     * Last auto-rotate step number; it is kept after a stop so onResume can continue from it.
     */
    private int autoRotateStep;
    //是否响应触摸
    private boolean touchEnabled = true;

    // 场景参数
    private String cubeFacePath1;
    private String cubeFacePath2;
    private String cubeFacePath3;
    private String cubeFacePath4;
    private String cubeFacePath5;
    private String cubeFacePath6;
    private int scene;
    private List<Double> routeNodes;
    private double pointX1;
    private double pointY1;
    private double pointX2;
    private double pointY2;
    private float scaleX;
    private float scaleY;

    public NativeVRView(Context context) {
        super(context);
    }

    public NativeVRView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    private void setupRenderer(Listener listener) {
        // The renderer and GL settings are made once, while the scene values below are pushed on
        // every call.
        if (renderer == null) {
            // GLSurfaceView requires the client version to be set before setRenderer.
            setEGLContextClientVersion(EGL_CLIENT_VERSION);
            //通过创建俯仰角和偏航角灵敏度(yawSensitivity和pitchSensitivity)，来控制用户触摸屏幕，360度VR场景和相应移动地更新的方式。
            yawSensitivity = 360.0f / getResources().getDisplayMetrics().widthPixels /5;
            // For example, on a 1080-pixel-wide screen yaw sensitivity is 360 / 1080 / 5, about
            // 0.067 degrees per pixel, so a full-width drag turns 72 degrees.
            pitchSensitivity = 360.0f / getResources().getDisplayMetrics().heightPixels /5;
            //在GLSurfaceView对象上设置渲染器。
            renderer = new VRRenderer(getContext());
            //设置渲染器监听
            renderer.setListener(listener);
            // setRenderer creates the GL thread that setRenderMode uses, so it must come first.
            setRenderer(renderer);
            //连续渲染
            setRenderMode(RENDER_MODE_CONTINUOUS);
            // The EGL context may be dropped on pause, so GL resources are rebuilt when the
            // surface returns.
            setPreserveEGLContextOnPause(false);
            getHolder().setFormat(PixelFormat.TRANSLUCENT);
            touchEnabled = true;
        }
        //设置天空盒的文件
        renderer.setSkyboxFaces(cubeFacePath2, cubeFacePath1, cubeFacePath4, cubeFacePath3, cubeFacePath5, cubeFacePath6);
        renderer.setInitialFieldOfView(scene);
        renderer.storePosition(routeNodes);
        renderer.setRotation(pointX1, pointY1, pointX2, pointY2);
        renderer.setYawOffset(scaleX);
        renderer.setPitchOffset(scaleY);
    }

    /**
     * Copies the builder's values; the route node list is shared by reference, not copied.
     */
    private void setProperty(Builder builder) {
        cubeFacePath1 = builder.cubeFacePath1;
        cubeFacePath2 = builder.cubeFacePath2;
        cubeFacePath3 = builder.cubeFacePath3;
        cubeFacePath4 = builder.cubeFacePath4;
        cubeFacePath5 = builder.cubeFacePath5;
        cubeFacePath6 = builder.cubeFacePath6;
        scene = builder.scene;
        routeNodes = builder.routeNodes;
        pointX1 = builder.pointX1;
        pointY1 = builder.pointY1;
        pointX2 = builder.pointX2;
        pointY2 = builder.pointY2;
        scaleX = builder.scaleX;
        scaleY = builder.scaleY;
    }

    /**
     * Handed to VRRenderer in setupRenderer; the view itself calls none of these methods.
     */
    public interface Listener {
        void onRouteBack(String routeBackJson);

        void onTextureLoadFailed();
        void onTextureLoaded();
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        // Touches are still consumed while disabled, so they do not reach views below.
        if (!touchEnabled) {
            return true;
        }
        // Any enabled touch halts auto-rotation, because the pending runnable then returns without
        // reposting.
        userTouching = true;
        float x = event.getX();
        float y = event.getY();
        // ANDing the raw action with its masked form yields the masked action, dropping the
        // pointer-index bits.
        int maskedAction = event.getAction() & event.getActionMasked();
        switch (maskedAction) {
            //主动点下
            case MotionEvent.ACTION_DOWN:
                touchMode = RENDER_MODE_CONTINUOUS;
                lastTouchX = x;
                lastTouchY = y;
                break;
            //双手放大
            case MotionEvent.ACTION_POINTER_DOWN:
                touchMode = ZOOM_STATE;
                // Baseline distance for the first zoom ratio.
                pinchStartDistance = getPinchDistance(event);
                break;
            // 主动接手
            case MotionEvent.ACTION_UP:
                if (renderer != null) {
                    // Lifting the last finger asks the renderer to report the route.
                    renderer.notifyRouteBack();
                }
                break;
            //滑动移动
            case MotionEvent.ACTION_MOVE:
                if (touchMode == RENDER_MODE_CONTINUOUS) {
                    // Zero thresholds mean any movement at all rotates the view.
                    rotateView(x, y, 0, 0);
                } else {
                    float currentDistance = getPinchDistance(event);
                    // The ratio is taken against the last pinch distance, e.g. 300 / 200 gives 1.5,
                    // and the renderer applies each ratio once. A lost second pointer gives 0, and
                    // that is skipped.
                    float zoom = currentDistance / pinchStartDistance;
                    if (zoom > ZERO_OFFSET) {
                        pinchStartDistance = currentDistance;
                        renderer.setZoomFactor(zoom);
                        requestRender();
                    }
                }
                break;
        }
        return true;
    }

    /**
     * 旋转x轴y轴
     */
    private void rotateView(float x, float y, float xThreshold, float yThreshold) {
        if (renderer != null) {
            float diffX = x - lastTouchX;
            float diffY = lastTouchY - y;
            // Either delta must strictly exceed its threshold, so a purely horizontal or vertical
            // move rotates; auto-rotate passes -1 so any delta passes.
            if (Math.abs(diffX) > xThreshold || Math.abs(diffY) > yThreshold) {
                yawAngle += diffX * yawSensitivity;
                pitchAngle += diffY * pitchSensitivity;
                // For example, a pitch of 44 plus a 3-degree step gives 47, which is clamped to
                // 45.
                if (pitchAngle > 45) {
                    pitchAngle = 45;
                } else if (pitchAngle < -45) {
                    pitchAngle = -45;
                }
                renderer.setPitch(yawAngle);
                renderer.setYaw(pitchAngle);
                requestRender();
                // The last position moves only when a rotation is applied, so deltas under a
                // threshold add up.
                lastTouchX = x;
                lastTouchY = y;
            }
        }
    }

    /**
     * 自动旋转开始
     */
    public void startAutoRotate(final int  step) {
        // Only a fresh start, with both steps at zero, clears userTouching; a restart from
        // onResume leaves a touch in force.
        if(step==0&& autoRotateStep ==0){
            userTouching = false;
        }
        this.autoRotateRunnable = new Runnable() {
            @Override
            public void run() {
                //用户control,不再旋转
                if (userTouching) {
                    return;
                }
                autoRotateStep = step + 1;
                // For example, step 5 becomes step 6 and x becomes 12. After the previous step
                // left lastTouchX at 10, yaw turns by 2 pixels' worth.
                float x = autoRotateStep * 2.0F;
                // Thresholds of -1 let even a zero delta through.
                rotateView(x, 0, -1, -1);
                try {
                    // The runnable is posted to the view and so runs on the UI thread, which this
                    // sleep holds for about 18 ms per step.
                    Thread.sleep(18);
                } catch (InterruptedException e) {
                    e.printStackTrace();
                }
                // Each step posts a new runnable and stores it, so stopAutoRotate always removes
                // the latest one.
                startAutoRotate(autoRotateStep);
            }
        };
        post(this.autoRotateRunnable);
    }

    /**
     * 双指间距
     */
    private float getPinchDistance(MotionEvent event) {
        // With one finger the distance is 0, giving a zoom of 0 that the move handler skips.
        if (event.getPointerCount() < 2) {
            return ZERO_OFFSET;
        }
        // Uses the pointers at index 0 and 1.
        float x1 = event.getX();
        float x2 = event.getX(1);
        float y1 = event.getY();
        float y2 = event.getY(1);
        return (float) Math.sqrt(Math.pow(x1 - x2, 2) + Math.pow(y1 - y2, 2));
    }

    public String getRouteBackBeanStr(){
        // Null until Builder.build has set up the renderer.
        return renderer != null ? renderer.getRouteBackBeanStr() : null;
    }

    @Override
    protected void onDetachedFromWindow() {
        super.onDetachedFromWindow();
        if (renderer != null) {
            // The renderer is released and any pending auto-rotate step is removed once the view
            // leaves its window.
            renderer.release();
        }
        stopAutoRotate();
    }

    public void stopAutoRotate(){
        if(autoRotateRunnable != null){
            removeCallbacks(autoRotateRunnable);
            autoRotateRunnable = null;
        }
    }

    @Override
    public void onPause() {
        //UI thread的方法
        post(new Runnable() {
            @Override
            public void run() {
                // Posted so the check runs on the UI thread. autoRotateStep is kept, so onResume
                // can carry on from it.
                if (canAutoRotate()) {
                    stopAutoRotate();
                }
            }
        });
        super.onPause();
    }

    private boolean canAutoRotate() {
        // True only once at least one step has run and no touch has arrived since.
        return !userTouching && autoRotateStep > 0;
    }

    @Override
    public void onResume() {
        //UI thread的方法
        post(new Runnable() {
            @Override
            public void run() {
                if (canAutoRotate()) {
                    startAutoRotate(autoRotateStep);
                }
            }
        });
        super.onResume();
    }

    public void setTouchEnabled(boolean touchEnabled) {
        this.touchEnabled = touchEnabled;
    }

    /**
     * Collects the scene values for build; unset fields keep Java defaults of null or 0. The
     * listener is passed only to the renderer and is not stored in the view.
     */
    public static final class Builder {
        private String cubeFacePath1;
        private String cubeFacePath2;
        private String cubeFacePath3;
        private String cubeFacePath4;
        private String cubeFacePath5;
        private String cubeFacePath6;
        private int scene;
        private List<Double> routeNodes;
        private double pointX1;
        private double pointY1;
        private double pointX2;
        private double pointY2;
        private float scaleX;
        private float scaleY;
        private Listener listener;

        public Builder setCubeFacePath1(String val) {
            cubeFacePath1 = val;
            return this;
        }

        public Builder setListener(Listener val) {
            listener = val;
            return this;
        }

        public Builder setCubeFacePath2(String val) {
            cubeFacePath2 = val;
            return this;
        }

        public Builder setCubeFacePath3(String val) {
            cubeFacePath3 = val;
            return this;
        }

        public Builder setCubeFacePath4(String val) {
            cubeFacePath4 = val;
            return this;
        }

        public Builder setCubeFacePath5(String val) {
            cubeFacePath5 = val;
            return this;
        }

        public Builder setCubeFacePath6(String val) {
            cubeFacePath6 = val;
            return this;
        }

        public Builder setScene(int val) {
            scene = val;
            return this;
        }

        public Builder setRouteNodes(List<Double> val) {
            routeNodes = val;
            return this;
        }

        public Builder setPointX1(double val) {
            pointX1 = val;
            return this;
        }

        public Builder setPointY1(double val) {
            pointY1 = val;
            return this;
        }

        public Builder setPointX2(double val) {
            pointX2 = val;
            return this;
        }

        public Builder setPointY2(double val) {
            pointY2 = val;
            return this;
        }

        public Builder setScaleX(float val) {
            scaleX = val;
            return this;
        }

        public Builder setScaleY(float val) {
            scaleY = val;
            return this;
        }

        public NativeVRView build(Context context) {
            NativeVRView nativeVRView = new NativeVRView(context);
            // Properties must be copied before setupRenderer, which pushes them into the renderer.
            nativeVRView.setProperty(this);
            nativeVRView.setupRenderer(listener);
            return nativeVRView;
        }
    }
}
