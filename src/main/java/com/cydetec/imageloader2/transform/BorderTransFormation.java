/*
 * Base Glide bitmap transformation that holds a border width and color for subclasses, logs the
 * requested and source sizes, and passes the drawing to the abstract drawBitmapWithBorder. It
 * supplies a shared stroke Paint for the border. For Glide's cache it gives identity by type:
 * every instance equals any other BorderTransFormation, and all of them hash and digest the same
 * fixed ID. Subclasses that draw differently per width or color therefore override equals,
 * hashCode and updateDiskCacheKey.
 */
package com.cydetec.imageloader2.transform;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Paint;
import android.util.Log;

import com.bumptech.glide.load.engine.bitmap_recycle.BitmapPool;
import com.bumptech.glide.load.resource.bitmap.BitmapTransformation;

import java.nio.charset.Charset;
import java.security.MessageDigest;

public abstract class BorderTransFormation extends BitmapTransformation {
    private static final String ID = "com.cydetec.imageloader2.transform.BorderTransFormation";
    private static final byte[] ID_BYTES = ID.getBytes(Charset.forName("UTF-8"));
    protected int mBorderWidth;
    protected int mBorderColor;

    public BorderTransFormation(Context context, int borderWidth, int borderColor) {
        super();
        mBorderWidth = borderWidth;
        mBorderColor = borderColor;
    }

    @Override
    protected Bitmap transform(BitmapPool pool, Bitmap toTransform, int outWidth, int outHeight) {
        Log.e("BorderLog", "outsiz: " + outWidth + ":" + outHeight);
        Log.e("BorderLog", "toTransform: " + (toTransform.getWidth()) + ":" + (toTransform.getHeight()));
        return drawBitmapWithBorder(pool, toTransform, outWidth, outHeight);
    }

    /**
     * Builds a new stroke-only Paint on each call. A stroke is centered on the drawn path, so half
     * of borderWidth falls on each side of the outline.
     */
    protected Paint getBorderPaint(int borderWidth, int borderColor) {
        Paint borderPaint = new Paint();
        borderPaint.setAntiAlias(true);
        borderPaint.setColor(borderColor);
        borderPaint.setStrokeWidth(borderWidth);
        borderPaint.setStyle(Paint.Style.STROKE);
        return borderPaint;
    }


    public String getId() {
        return getClass().getName();
    }


    @Override
    public int hashCode() {
        return ID.hashCode();
    }

    @Override
    public boolean equals(Object o) {
        return o instanceof BorderTransFormation;
    }

    @Override
    public void updateDiskCacheKey(MessageDigest messageDigest) {
        messageDigest.update(ID_BYTES);
    }

    protected abstract Bitmap drawBitmapWithBorder(BitmapPool pool, Bitmap toTransform, int outWidth, int outHeight);
}
