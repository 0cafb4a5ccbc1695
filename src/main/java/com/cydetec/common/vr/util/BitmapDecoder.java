package com.cydetec.common.vr.util;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.opengl.GLES20;
import android.opengl.GLUtils;

import android.util.Log;

import java.io.IOException;

import okhttp3.Response;
import okhttp3.ResponseBody;

/**
 * Decodes the panorama images: an HTTP response body scaled down to a target size, and the six
 * cube faces uploaded as one GL cube-map texture.
 */
public class BitmapDecoder {

    /**
     * Faces in GL order: +X, -X, +Y, -Y, +Z, -Z.
     */
    private static final int[] CUBE_TARGETS = {
            GLES20.GL_TEXTURE_CUBE_MAP_POSITIVE_X, GLES20.GL_TEXTURE_CUBE_MAP_NEGATIVE_X,
            GLES20.GL_TEXTURE_CUBE_MAP_POSITIVE_Y, GLES20.GL_TEXTURE_CUBE_MAP_NEGATIVE_Y,
            GLES20.GL_TEXTURE_CUBE_MAP_POSITIVE_Z, GLES20.GL_TEXTURE_CUBE_MAP_NEGATIVE_Z};

    /**
     * Returns null when the body is missing or not an image.
     */
    public static Bitmap decode(Response response, int width, int height) throws IOException {
        ResponseBody body = response.body();
        if (body == null) {
            return null;
        }
        byte[] bytes = body.bytes();
        BitmapFactory.Options options = new BitmapFactory.Options();
        options.inJustDecodeBounds = true;
        BitmapFactory.decodeByteArray(bytes, 0, bytes.length, options);
        options.inSampleSize = BitmapUtils.calculateInSampleSize(options, width, height);
        options.inJustDecodeBounds = false;
        return BitmapFactory.decodeByteArray(bytes, 0, bytes.length, options);
    }

    /**
     * Needs a current GL context. Returns the texture id, or 0 when a face is missing or can't be
     * decoded (the texture is then deleted).
     */
    public static int loadCubeTextureFromPaths(Context context, String[] faces) {
        if (faces == null || faces.length != CUBE_TARGETS.length) {
            return 0;
        }
        Bitmap[] bitmaps = new Bitmap[faces.length];
        for (int i = 0; i < faces.length; i++) {
            bitmaps[i] = faces[i] == null ? null : BitmapFactory.decodeFile(faces[i]);
            if (bitmaps[i] == null) {
                Log.d("vr_cache", "cube face " + i + " not decoded: " + faces[i]);
                recycle(bitmaps);
                return 0;
            }
        }
        int[] textureIds = new int[1];
        GLES20.glGenTextures(1, textureIds, 0);
        if (textureIds[0] == 0) {
            recycle(bitmaps);
            return 0;
        }
        GLES20.glBindTexture(GLES20.GL_TEXTURE_CUBE_MAP, textureIds[0]);
        GLES20.glTexParameteri(GLES20.GL_TEXTURE_CUBE_MAP, GLES20.GL_TEXTURE_MIN_FILTER, GLES20.GL_LINEAR);
        GLES20.glTexParameteri(GLES20.GL_TEXTURE_CUBE_MAP, GLES20.GL_TEXTURE_MAG_FILTER, GLES20.GL_LINEAR);
        GLES20.glTexParameteri(GLES20.GL_TEXTURE_CUBE_MAP, GLES20.GL_TEXTURE_WRAP_S, GLES20.GL_CLAMP_TO_EDGE);
        GLES20.glTexParameteri(GLES20.GL_TEXTURE_CUBE_MAP, GLES20.GL_TEXTURE_WRAP_T, GLES20.GL_CLAMP_TO_EDGE);
        for (int i = 0; i < bitmaps.length; i++) {
            GLUtils.texImage2D(CUBE_TARGETS[i], 0, bitmaps[i], 0);
        }
        GLES20.glBindTexture(GLES20.GL_TEXTURE_CUBE_MAP, 0);
        recycle(bitmaps);
        return textureIds[0];
    }

    private static void recycle(Bitmap[] bitmaps) {
        for (Bitmap bitmap : bitmaps) {
            if (bitmap != null) {
                bitmap.recycle();
            }
        }
    }
}
