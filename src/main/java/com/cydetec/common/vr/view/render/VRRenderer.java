/*
 * Implements the GLSurfaceView renderer and forwards view settings to a SkyboxRenderer, which it
 * creates in the first onSurfaceCreated. Values set before that point are kept here and handed
 * over at creation: initial field of view, stored position, offsets, rotation, listener and faces.
 * Pitch, yaw, field of view, position, zoom and route-back calls do nothing while the renderer is
 * null. Offsets, listener, initial field of view and stored position are copied only at creation,
 * while faces and rotation are applied on every surface creation.
 */
package com.cydetec.common.vr.view.render;

import android.content.Context;
import android.opengl.GLES20;
import android.opengl.GLSurfaceView;

import com.cydetec.common.vr.view.NativeVRView;

import java.util.List;

import javax.microedition.khronos.egl.EGLConfig;
import javax.microedition.khronos.opengles.GL10;

public class VRRenderer implements GLSurfaceView.Renderer {

    private int viewWidth;

    private int viewHeight;

    private float yawOffset;

    private float pitchOffset;

    private double rotX, rotY, rotZ, rotW;

    private final Context mContext;

    private int initialFieldOfView = 80;

    /**
     * setSkyboxFaces fills this in the order back, left, top, bottom, right, front, which differs
     * from that method's parameter order for the last two.
     */
    private String[] skyboxFaces = new String[6];

    private SkyboxRenderer renderer;
    private List<Double> position;
    private NativeVRView.Listener listener;

    public VRRenderer(Context context) {
        mContext = context;
    }

    public void setPitch(float pitch) {
        if (renderer != null) {
            renderer.pitch = pitch;
        }
    }

    public void setYaw(float yaw) {
        if (renderer != null) {
            renderer.yaw = yaw;
        }
    }

    public void setSkyboxFaces(String backFace, String leftFace, String topFace, String bottomFace, String frontFace, String rightFace) {
        skyboxFaces[0] = backFace;
        skyboxFaces[1] = leftFace;
        skyboxFaces[2] = topFace;
        skyboxFaces[3] = bottomFace;
        skyboxFaces[4] = rightFace;
        skyboxFaces[5] = frontFace;
    }

    @Override
    public void onSurfaceCreated(GL10 gl10, EGLConfig eglConfig) {
        {
            float red = 0.0f;
            float green = 0.0f;
            float blue = 0.0f;
            float alpha = 0.0f;
            GLES20.glClearColor(red, green, blue, alpha);
        }
        // Created only once, and later surface creations reuse it, so offsets or a listener set
        // after that point are not passed on.
        if (renderer == null) {
            renderer = new SkyboxRenderer(mContext);
            renderer.setListener(listener);
            renderer.setFieldOfView(initialFieldOfView);
            renderer.setPosition(position);
            renderer.pitchOffset = pitchOffset;
            renderer.yawOffset = yawOffset;
        }

        // Runs on every surface creation, because a new GL context needs the program and texture
        // built again.
        renderer.loadSkybox(skyboxFaces);
        // A rotation given to setRotation is applied only here, so it takes effect at the next
        // surface creation.
        renderer.setRotation(rotX, rotY, rotZ, rotW);
    }

    @Override
    public void onSurfaceChanged(GL10 gl10, int width, int height) {

        {
            int x = 0;
            int y = 0;
            GLES20.glViewport(x, y, width, height);
        }
        viewWidth = width;
        viewHeight = height;

        if (renderer != null) {
            // The size is kept here for getWidth and getHeight, whether or not the skybox renderer
            // exists yet.
            renderer.setViewSize(width, height);
        }

    }

    @Override
    public void onDrawFrame(GL10 gl10) {
        {
            int mask = GLES20.GL_COLOR_BUFFER_BIT;
            // Only the color buffer is cleared before the skybox is drawn.
            GLES20.glClear(mask);

        }
        drawFrame();
    }

    private void drawFrame() {

        if (renderer != null) {
            renderer.draw();
        }
    }

    public int getWidth() {
        return viewWidth;
    }

    public int getHeight() {
        return viewHeight;
    }

    public void setFieldOfView(int fieldOfView) {
        if (renderer != null) {
            renderer.setFieldOfView(fieldOfView);
        }
    }

    public void setPosition(List<Double> position) {
        if (renderer != null) {
            renderer.setPosition(position);
        }
    }

    public void setInitialFieldOfView(int initialFieldOfView) {
        this.initialFieldOfView = initialFieldOfView;
    }

    /**
     * Kept for the next renderer creation, whereas setPosition reaches only a renderer that
     * already exists.
     */
    public void storePosition(List<Double> position) {
        this.position = position;
    }

    public void setYawOffset(float yawOffset) {
        this.yawOffset = yawOffset;
    }

    public void setPitchOffset(float pitchOffset) {
        this.pitchOffset = pitchOffset;
    }

    public void setRotation(double x, double y, double z, double w) {
        rotX = x;
        rotY = y;
        rotZ = z;
        rotW = w;
    }

    public void setListener(NativeVRView.Listener listener) {
        this.listener = listener;
    }

    public void setZoomFactor(float zoomFactor) {
        if (renderer != null) {
            renderer.setZoomFactor(zoomFactor);
        }
    }

    public void notifyRouteBack() {
        if (renderer != null) {
            renderer.notifyRouteBack();
        }
    }

    public String getRouteBackBeanStr() {
        if (renderer != null) {
            return renderer.getRouteBackBeanStr();
        }
        // Null until the surface has been created.
        return null;
    }

    public void release() {
        if (renderer != null) {
            renderer.release();
        }
    }
}
