/*
 * Glide bitmap transformation that scales the source image, keeping its aspect ratio, so that it
 * fills the target box and overhangs it by padding. The `transform` method derives the output size
 * from the target size passed to the constructor and ignores Glide's outWidth and outHeight. The
 * disk cache key comes only from the key string supplied by the caller.
 */
package com.cydetec.common.vr.view.gyroscope;

import android.graphics.Bitmap;
import android.support.annotation.NonNull;

import com.bumptech.glide.load.engine.bitmap_recycle.BitmapPool;
import com.bumptech.glide.load.resource.bitmap.BitmapTransformation;

import java.io.UnsupportedEncodingException;
import java.security.MessageDigest;

public class AspectFitBitmapTransformation extends BitmapTransformation {

    private int targetWidth;
    private int targetHeight;
    private String mKey;
    /**
     * Hold the size computed by the last `transform` call, as doubles, until they are cast when
     * the bitmap is created.
     */
    private double scaledWidth;
    private double scaledHeight;

    public AspectFitBitmapTransformation(int width, int height, String key) {
        this.targetWidth = width;
        this.targetHeight = height;
        this.mKey = key;
    }

    @Override
    protected Bitmap transform(BitmapPool pool, Bitmap toTransform, int outWidth, int outHeight) {
        // A zero width or height would make the aspect ratio divide by zero or produce NaN, so
        // such bitmaps pass through unchanged.
        if (toTransform.getWidth() == 0 || toTransform.getHeight() == 0) {
            return toTransform;
        }
        scaledWidth = toTransform.getWidth();
        scaledHeight = toTransform.getHeight();
        double scale = scaledWidth / scaledHeight;
        // For a wide or square target, the width gets padding of one eighth of the height on each
        // side. Example: target 800x600 gives padding 75 and width 950. A 2000x1000 source (scale
        // 2) then gets height 475.
        if (targetHeight <= targetWidth) {
            int emptyPadding = targetHeight / 8;
            scaledWidth = targetWidth + emptyPadding * 2;
            scaledHeight = scaledWidth / scale;
        } else {
            int emptyPadding = targetWidth / 8;
            scaledHeight = targetHeight + emptyPadding * 2;
            scaledWidth = scaledHeight * scale;
        }
        // The casts truncate the sizes. Filtering is off, so scaling is nearest-neighbour.
        return Bitmap.createScaledBitmap(toTransform, (int) scaledWidth, (int) scaledHeight, false);
    }

    @Override
    public void updateDiskCacheKey(@NonNull MessageDigest messageDigest) {
        try {
            // Only the key string enters the digest; the target width and height do not.
            messageDigest.update(mKey.getBytes("utf-8"));
        } catch (UnsupportedEncodingException e) {
            e.printStackTrace();
        }
    }
}
