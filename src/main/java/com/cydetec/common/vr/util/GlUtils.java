/*
 * Builds what a GLES 2 renderer needs: vertex data copied into direct, native-ordered buffers that
 * GL can read, and a linked shader program made by compiling two sources through compileShader and
 * attaching both. Every GL call here needs a current GL context on the calling thread. Failures
 * come back as 0 and are logged with GL's own info log.
 */
package com.cydetec.common.vr.util;

import android.opengl.GLES20;

import android.util.Log;

import java.nio.ByteBuffer;
import java.nio.ByteOrder;
import java.nio.FloatBuffer;

/**
 * Direct buffers for vertex data and shader program building for GLES 2.
 */
public class GlUtils {

    public static FloatBuffer createFloatBuffer(float[] data) {
        // Four bytes per float, so 12 floats take 48 bytes; native byte order is needed because GL
        // reads the buffer's memory as it is.
        FloatBuffer buffer = ByteBuffer.allocateDirect(data.length * 4)
                .order(ByteOrder.nativeOrder()).asFloatBuffer();
        // put leaves the position at the end; rewinding to 0 lets a later GL call read from the
        // first value.
        buffer.put(data).position(0);
        return buffer;
    }

    public static ByteBuffer createByteBuffer(byte[] data) {
        ByteBuffer buffer = ByteBuffer.allocateDirect(data.length).order(ByteOrder.nativeOrder());
        buffer.put(data).position(0);
        return buffer;
    }

    /**
     * Compiles both shaders and links them; returns 0 when a step fails.
     */
    public static int createProgram(String vertexSrc, String fragmentSrc) {
        int vertexShader = compileShader(GLES20.GL_VERTEX_SHADER, vertexSrc);
        int fragmentShader = compileShader(GLES20.GL_FRAGMENT_SHADER, fragmentSrc);
        // GL ignores glDeleteShader(0), so both handles can be deleted even when only one of them
        // failed.
        if (vertexShader == 0 || fragmentShader == 0) {
            GLES20.glDeleteShader(vertexShader);
            GLES20.glDeleteShader(fragmentShader);
            return 0;
        }
        int program = GLES20.glCreateProgram();
        if (program == 0) {
            GLES20.glDeleteShader(vertexShader);
            GLES20.glDeleteShader(fragmentShader);
            return 0;
        }
        GLES20.glAttachShader(program, vertexShader);
        GLES20.glAttachShader(program, fragmentShader);
        GLES20.glLinkProgram(program);
        int[] status = new int[1];
        GLES20.glGetProgramiv(program, GLES20.GL_LINK_STATUS, status, 0);
        // A zero status means the link failed; the program and both shaders are deleted before
        // returning 0.
        if (status[0] == 0) {
            Log.d("GlUtils", "program link failed: " + GLES20.glGetProgramInfoLog(program));
            GLES20.glDeleteProgram(program);
            GLES20.glDeleteShader(vertexShader);
            GLES20.glDeleteShader(fragmentShader);
            return 0;
        }
        return program;
    }

    private static int compileShader(int type, String source) {
        if (source == null) {
            return 0;
        }
        int shader = GLES20.glCreateShader(type);
        if (shader == 0) {
            return 0;
        }
        GLES20.glShaderSource(shader, source);
        GLES20.glCompileShader(shader);
        int[] status = new int[1];
        GLES20.glGetShaderiv(shader, GLES20.GL_COMPILE_STATUS, status, 0);
        if (status[0] == 0) {
            Log.d("GlUtils", "shader compile failed: " + GLES20.glGetShaderInfoLog(shader));
            GLES20.glDeleteShader(shader);
            return 0;
        }
        return shader;
    }
}
