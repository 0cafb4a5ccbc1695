/*
 * Glide transformation that crops the source to its centered square, paints that square as a
 * filled circle through a shader, then strokes a colored ring on top. The result's side is the
 * shorter source side, whatever outWidth and outHeight are. Equality, hash and disk cache key all
 * include border color and width, so instances with different borders are cached apart.
 */
package com.cydetec.imageloader2.transform;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapShader;
import android.graphics.Canvas;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.graphics.Shader;
import android.util.Log;

import com.bumptech.glide.load.engine.bitmap_recycle.BitmapPool;
import com.bumptech.glide.util.Util;

import java.nio.ByteBuffer;
import java.nio.charset.Charset;
import java.security.MessageDigest;

public class CircleBorderTransForm extends BorderTransFormation {
    private static final String ID = "com.cydetec.imageloader2.transform.CircleBorderTransForm";
    private static final byte[] ID_BYTES = ID.getBytes(Charset.forName("UTF-8"));

    public CircleBorderTransForm(Context context, int borderWidth, int borderColor) {
        super(context, borderWidth, borderColor);
    }

    @Override
    protected Bitmap drawBitmapWithBorder(BitmapPool pool, Bitmap toTransform, int outWidth, int outHeight) {
        Log.e("Demo", "drawBitmapWithBorder: ");
        int minLenth = Math.min(toTransform.getWidth(), toTransform.getHeight());
        // offsets that center the square crop inside the source bitmap
        int deltaX = (toTransform.getWidth() - minLenth) / 2;
        int deltaY = (toTransform.getHeight() - minLenth) / 2;
        // Reuses a pooled bitmap of the square size when one is available, keeping the source
        // config unless that config is null. A null from the pool falls back to a new ARGB_8888
        // bitmap.
        Bitmap result = pool.get(minLenth, minLenth,
                toTransform.getConfig() != null ? toTransform.getConfig() : Bitmap.Config.ARGB_8888);
        if (null == result) {
            result = Bitmap.createBitmap(minLenth, minLenth, Bitmap.Config.ARGB_8888);
        }
        Canvas canvas = new Canvas(result);

        Paint paint = new Paint();
        BitmapShader shader = new BitmapShader(toTransform, Shader.TileMode.CLAMP, Shader.TileMode.CLAMP);
        // Shifts the shader so the centered square lands at the canvas origin. A 200x100 source
        // gives minLenth 100, deltaX 50 and deltaY 0, so source column 50 is drawn at x 0.
        if (deltaX != 0 || deltaY != 0) {
            Matrix matrix = new Matrix();
            matrix.setTranslate(-deltaX, -deltaY);
            shader.setLocalMatrix(matrix);
        }
        paint.setShader(shader);
        paint.setAntiAlias(true);
        float rad = minLenth / 2f;

        canvas.drawCircle(rad, rad, rad, paint);
        // The ring radius is pulled in by half the stroke so the stroke ends at the bitmap edge.
        // With rad 50 and width 10 the radius is 45 and the stroke spans 40 to 50. The division is
        // integer, so a width of 5 insets the radius by 2.
        canvas.drawCircle(rad, rad, rad - mBorderWidth / 2, getBorderPaint(mBorderWidth, mBorderColor));
        return result;

    }


    @Override
    public int hashCode() {
        int code = Util.hashCode(mBorderColor, mBorderWidth);
        return Util.hashCode(ID.hashCode(), code);
    }

    @Override
    public boolean equals(Object o) {
        if (o instanceof CircleBorderTransForm) {
            CircleBorderTransForm transform = (CircleBorderTransForm) o;
            return mBorderColor == transform.mBorderColor && mBorderWidth == transform.mBorderWidth;
        }
        return false;
    }

    @Override
    public void updateDiskCacheKey(MessageDigest messageDigest) {
        messageDigest.update(ID_BYTES);
        messageDigest.update(ByteBuffer.allocate(4).putInt(mBorderColor).array());
        messageDigest.update(ByteBuffer.allocate(4).putInt(mBorderWidth).array());
    }

}
