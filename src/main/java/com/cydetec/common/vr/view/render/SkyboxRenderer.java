/*
 * Draws a cube-mapped skybox with OpenGL ES 2.0, using a cube of eight vertices indexed into
 * twelve triangles. loadSkybox must run with a current GL context before draw, since it builds the
 * shader program, looks up its locations and loads the cube texture. Each draw rebuilds the view
 * and projection matrices from yaw, pitch, their offsets, the field of view and any pending zoom
 * factor, then combines them with the model matrix set by setRotation. Angles and zoom arrive from
 * outside through volatile fields and synchronized setters, and are read while drawing.
 */
package com.cydetec.common.vr.view.render;

import android.content.Context;
import android.opengl.GLES20;
import android.opengl.Matrix;

import com.cydetec.common.vr.base.AppResources;
import com.cydetec.common.vr.bean.RouteBackBean;
import com.cydetec.common.vr.util.BitmapDecoder;
import com.cydetec.common.vr.util.GlUtils;
import com.cydetec.common.vr.util.MatrixUtils;
import com.cydetec.common.vr.util.RawResourceReader;
import com.cydetec.common.vr.view.NativeVRView;

import java.nio.ByteBuffer;
import java.nio.FloatBuffer;
import java.util.List;

public class SkyboxRenderer {

    private static final int POSITION_COMPONENTS = 3;

    /**
     * Corners of a cube spanning -1 to 1 on each axis. The eye is placed inside the cube, so its
     * faces surround the view.
     */
    private static final float[] VERTICES = {
            -1.0f, /*top*/1.0f, 1.0f,
            1.0f, /*top*/1.0f, 1.0f,
            -1.0f, /*bot*/-1.0f, 1.0f,
            1.0f, /*bot*/-1.0f, 1.0f,
            -1.0f, /*top*/1.0f, -1.0f,
            1.0f, /*top*/1.0f, -1.0f,
            -1.0f, /*bot*/-1.0f, -1.0f,
            1.0f, /*bot*/-1.0f, -1.0f,
    };

    /**
     * Six faces of two triangles with three indices each give 36 entries, the count passed to
     * glDrawElements. Every index is below 8, so bytes are enough.
     */
    private static final byte[] INDICES = {
            1, 3, 0,
            0, 3, 2,

            4, 6, 5,
            5, 6, 7,

            0, 2, 4,
            4, 2, 6,

            5, 7, 1,
            1, 7, 3,

            5, 1, 4,
            4, 1, 0,

            6, 2, 7,
            7, 2, 3
    };

    private FloatBuffer vertexBuffer;
    private ByteBuffer indexBuffer;

    private Context mContext;

    private int viewWidth;
    private int viewHeight;

    /**
     * pitch and yaw are in degrees and are converted with this. The offsets are added after the
     * conversion, so they are in radians.
     */
    private final double degToRad = Math.PI / 180;

    private float defaultScale = 0.5f;

    private int program;

    private int uMatrixLocation;

    private int uTextureLocation;

    private int aPositionLocation;

    private int textureId;

    private float[] modelMatrix = new float[16];
    private float[] viewMatrix = new float[16];
    private float[] projectionMatrix = new float[16];
    private float[] mvpMatrix = new float[16];

    /**
     * Volatile so that values written by another thread are seen by the thread that draws.
     */
    private volatile float eyeX, eyeY, eyeZ;
    public volatile float pitch;
    public volatile float yaw;
    private volatile float fieldOfView = 80, zoomFactor = 1;
    public volatile float pitchOffset;
    public volatile float yawOffset;
    private NativeVRView.Listener listener;

    /**
     * Degree bounds applied to the field of view on every frame.
     */
    private static final int MIN_FIELD_OF_VIEW = 40;
    private static final int MAX_FIELD_OF_VIEW = 100;

    private boolean skyboxLoaded = false;
    private List<Double> position;

    public SkyboxRenderer(Context context) {
        mContext = context;
        vertexBuffer = GlUtils.createFloatBuffer(VERTICES);
        indexBuffer = GlUtils.createByteBuffer(INDICES);
        skyboxLoaded = false;
        resetMatrices();
    }

    private void resetMatrices() {
        Matrix.setIdentityM(modelMatrix, 0);
        Matrix.setIdentityM(viewMatrix, 0);
        Matrix.setIdentityM(projectionMatrix, 0);
        Matrix.setIdentityM(mvpMatrix, 0);

    }

    /**
     * Needs a current GL context. A texture id of 0 reports onTextureLoadFailed. The first nonzero id
     * reports onTextureLoaded once. skyboxLoaded stays false if no listener is set at that moment.
     */
    public void loadSkybox(String[] faces) {

        // The uniform and attribute names looked up below must match the names in these two shader
        // sources.
        program = GlUtils.createProgram(RawResourceReader.readRawResource(mContext, AppResources.RawRes.vertex_skybox), RawResourceReader.readRawResource(mContext, AppResources.RawRes.fragment_skybox));

        uMatrixLocation = GLES20.glGetUniformLocation(program, "u_Matrix");
        uTextureLocation = GLES20.glGetUniformLocation(program, "u_TextureUnit");
        aPositionLocation = GLES20.glGetAttribLocation(program, "a_Position");

        // Returns 0 when the cube texture cannot be made, and that case is reported to the
        // listener as a failure.
        textureId = BitmapDecoder.loadCubeTextureFromPaths(mContext, faces);
        if (textureId == 0) {
            if (listener != null) {
                listener.onTextureLoadFailed();
            }
        } else {
            // skyboxLoaded guards the success callback, so a later reload, such as on a new GL
            // surface, does not report success again.
            if (listener != null && !skyboxLoaded) {
                skyboxLoaded = true;
                listener.onTextureLoaded();
            }
        }
    }

    public void setViewSize(int width, int height) {
        viewWidth = width;
        viewHeight = height;
    }

    public void draw() {
        GLES20.glUseProgram(program);

        // Unit 0 matches the value 0 given to the sampler uniform below.
        GLES20.glActiveTexture(GLES20.GL_TEXTURE0);
        GLES20.glBindTexture(GLES20.GL_TEXTURE_CUBE_MAP, textureId);

        updateMatrices();
        GLES20.glUniformMatrix4fv(uMatrixLocation, 1, false, mvpMatrix, 0);

        GLES20.glUniform1i(uTextureLocation, 0);

        GLES20.glEnableVertexAttribArray(aPositionLocation);

        // Stride 0 means tightly packed x, y, z floats, read straight from the client-side buffer.
        GLES20.glVertexAttribPointer(aPositionLocation, POSITION_COMPONENTS, GLES20.GL_FLOAT, false, 0, vertexBuffer);

        GLES20.glDrawElements(GLES20.GL_TRIANGLES, 36, GLES20.GL_UNSIGNED_BYTE, indexBuffer);

        // Unbinds the program so that later GL code does not draw with it.
        GLES20.glUseProgram(0);
    }

    /**
     * Rebuilds the view, projection and combined matrices.
     */
    private void updateMatrices() {
        Matrix.setIdentityM(viewMatrix, 0);
        Matrix.setIdentityM(mvpMatrix, 0);
        Matrix.setIdentityM(projectionMatrix, 0);

        // Example: yaw 0 and pitch 90 give _yaw 0 and _pitch π/2, so the direction is about (-1,
        // 0, 0) and the camera looks along -x. Yaw 0 and pitch 0 look along -z.
        double _yaw = (yaw * degToRad) + yawOffset;
        double _pitch = (pitch * degToRad) + pitchOffset;

        // The yaw angle sets the vertical part through y = -sin(_yaw) and scales the horizontal
        // part, which the pitch angle turns around the y axis.
        double x = Math.abs(Math.cos(_yaw)) * -Math.sin(_pitch);
        double y = -Math.sin(_yaw);
        double z = Math.abs(Math.cos(_yaw)) * -Math.cos(_pitch);

        float lx = (float) (eyeX + x);
        float ly = (float) (eyeY + y);
        float lz = (float) (eyeZ + z);

        // View matrix only rotates by yaw and pitch
        Matrix.setLookAtM(viewMatrix, 0, eyeX, eyeY, eyeZ, lx, ly, lz, 0, 1, 0);
        Matrix.multiplyMM(mvpMatrix, 0, viewMatrix, 0, modelMatrix, 0);


        float aspect = (float) viewWidth / viewHeight;
        // zoomFactor scales the field of view once, which is then clamped
        synchronized (this) {
            // Divides the field of view by the pending zoom, clamps the result to 40..100, then
            // resets zoom to 1 so each zoom applies once. For example, 80 with zoom 2 gives 40,
            // and 80 with zoom 0.5 gives 160, clamped to 100. The lock pairs with the synchronized
            // setters, so a zoom set during this update is not overwritten by the reset.
            fieldOfView = Math.min(MAX_FIELD_OF_VIEW, Math.max(MIN_FIELD_OF_VIEW, fieldOfView / zoomFactor));
            zoomFactor = 1;
        }

        // Define the view frustum
        MatrixUtils.setPerspective(projectionMatrix, fieldOfView, aspect, 0.1f, 1000f);

        // Applies the projection last, giving projection × view × model.
        Matrix.multiplyMM(mvpMatrix, 0, projectionMatrix, 0, mvpMatrix, 0);

    }

    public void notifyRouteBack() {
        if (listener != null) {
            listener.onRouteBack(getRouteBackBeanStr());
        }
    }

    public synchronized void setFieldOfView(int fieldOfView) {
        this.fieldOfView = fieldOfView;
    }

    public void setPosition(List<Double> position) {
        this.position = position;
        // Only a list of exactly three entries has an effect, and then the eye is placed at the
        // origin whatever the values are.
        if (this.position != null && this.position.size() == 3) {
            eyeX = 0;
            eyeY = 0;
            eyeZ = 0;
        }
    }

    public void setRotation(double x, double y, double z, double w) {
        Quaternion rotation = new Quaternion(x, y, z, w);
        // (0, 0, 0, 1) is the identity quaternion, so the product equals the given rotation, which
        // then becomes the model matrix.
        Quaternion rhs = new Quaternion(0, 0, 0, 1);
        rotation.multiply(rhs);
        rotation.fillMatrix(modelMatrix);
    }

    public void setListener(NativeVRView.Listener listener) {
        this.listener = listener;
    }

    public synchronized void setZoomFactor(float zoomFactor) {
        this.zoomFactor = zoomFactor;
    }

    public String getRouteBackBeanStr() {
        double _yaw = (yaw * degToRad) + yawOffset;
        double _pitch = (pitch * degToRad) + pitchOffset;
        // Reports the combined angles in radians and the current field of view, each as a string.
        RouteBackBean bean = new RouteBackBean(_yaw + "", _pitch + "", fieldOfView + "");
        return bean.toString();
    }

    public void release() {
        mContext = null;
    }

}
