/*
 * Glide bitmap transformation that resizes the source to exactly the target width and height given
 * to the constructor, without keeping the aspect ratio. Glide's outWidth and outHeight are
 * ignored, and the disk cache key comes only from the supplied key string.
 */
package com.cydetec.common.vr.view.gyroscope;

import android.graphics.Bitmap;
import android.support.annotation.NonNull;

import com.bumptech.glide.load.engine.bitmap_recycle.BitmapPool;
import com.bumptech.glide.load.resource.bitmap.BitmapTransformation;

import java.io.UnsupportedEncodingException;
import java.security.MessageDigest;

public class ScaleBitmapTransformation extends BitmapTransformation {

    private int imageWidth;
    private int imageHeight;
    private int targetWidth;
    private int targetHeight;
    private String mKey;

    public ScaleBitmapTransformation(int width, int height, String key) {
        this.targetWidth = width;
        this.targetHeight = height;
        this.mKey = key;
    }

    @Override
    protected Bitmap transform(BitmapPool pool, Bitmap toTransform, int outWidth, int outHeight) {
        // Empty bitmaps are returned unchanged instead of being scaled.
        if (toTransform.getWidth() == 0 || toTransform.getHeight() == 0) {
            return toTransform;
        }
        imageWidth = toTransform.getWidth();
        imageHeight = toTransform.getHeight();
        // Example: a 2000x1000 source with target 800x800 is squeezed horizontally. Filtering is
        // on, so scaling is smoothed.
        return Bitmap.createScaledBitmap(toTransform, targetWidth, targetHeight, true);
    }

    @Override
    public void updateDiskCacheKey(@NonNull MessageDigest messageDigest) {
        try {
            // Only the key string enters the digest; the target size does not.
            messageDigest.update(mKey.getBytes("utf-8"));
        } catch (UnsupportedEncodingException e) {
            e.printStackTrace();
        }
    }
}
