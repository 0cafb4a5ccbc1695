package com.cydetec.common.vr.util;

import android.opengl.Matrix;

/**
 * Projection matrices.
 */
public class MatrixUtils {

    /**
     * Perspective projection with a vertical field of view in degrees.
     */
    public static void setPerspective(float[] m, float fovyDeg, float aspect, float near, float far) {
        Matrix.perspectiveM(m, 0, fovyDeg, aspect, near, far);
    }
}
