/*
 * Bitmap helpers for scaling, for sampled decoding from a file and for stacking two images into
 * one RGB_565 bitmap. stackVertically scales through scaleBitmap and recycles any input it
 * resizes, while mergeVertically leaves its inputs untouched. decodeSampledBitmap reads the file
 * bounds first so that calculateInSampleSize can pick the decode factor.
 */
package com.cydetec.common.vr.util;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Matrix;
import android.graphics.Rect;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.widget.ImageView;

/**
 * 提供关于{@link Bitmap}对象的一些操作或处理方法.
 * 
 */
public class BitmapUtils {

	/**
	 * 将两个Bitmap上下叠放合并为一个Bitmap.
	 * 
	 * @param up
	 *            上半部分
	 * @param down
	 *            下半部分
	 * @return 合并后的Bitmap
	 */
	public static Bitmap stackVertically(Bitmap up, Bitmap down, int maxWidth, int maxHeight) {
		// Both halves become maxWidth by maxHeight/2 with integer division, so maxHeight 1001
		// gives a 1000-pixel-high result. An input of another size is recycled, so callers must
		// not reuse it.
		up = scaleBitmap(up, maxWidth, maxHeight/2, true);
		down = scaleBitmap(down, maxWidth, maxHeight/2, true);
		Bitmap.Config config = Bitmap.Config.RGB_565;
		Bitmap bmOverlay = Bitmap.createBitmap(up.getWidth(),
				up.getHeight() * 2, config);
		bmOverlay.setDensity(up.getDensity());
		Canvas canvas = new Canvas(bmOverlay);
		canvas.drawBitmap(up, 0, 0, null);
		canvas.drawBitmap(down, 0, up.getHeight(), null);
		return bmOverlay;
	}

	/**
	 * 调整大小指定的{@link Bitmap}.
	 * 
	 * 如果宽、高都是制定值,将会直接返回原来的Bitmap.
	 * 
	 * @param bitmap
	 *            需进行大小调整的Bitmap
	 * @param width
	 *            指定的宽度
	 * @param height
	 *            指定的高度
	 * @param recycleSrc
	 *            是否在操作完成后回收原始资源
	 */
	public static Bitmap scaleBitmap(Bitmap bitmap, int width, int height,
			boolean recycleSrc) {
		// An exact size match returns the same object, and it is not recycled even when recycleSrc
		// is true.
		if (bitmap.getWidth() == width && bitmap.getHeight() == height)
			return bitmap;
		Bitmap result = Bitmap.createScaledBitmap(bitmap, width, height, false);
		// createScaledBitmap may return the source itself, so the source is recycled only when a
		// distinct bitmap was made.
		if (recycleSrc && (result != bitmap))
			bitmap.recycle();
		return result;
	}

	private static Bitmap scaleToSize(Bitmap image, int dstWidth, int dstHeight) {
		if (image == null)
			return null;

		// Despite the names, origWidth holds the height and origHeight holds the width. The
		// factors are therefore dstWidth/width and dstHeight/height over the whole image, so
		// 400x200 to 200x200 scales by 0.5 and 1.0.
		int origWidth = image.getHeight();
		int origHeight = image.getWidth();
		Matrix m = new Matrix();
		m.postScale((float) dstWidth / origHeight, (float) dstHeight
				/ origWidth);

		Bitmap bitmapMatrixed = Bitmap.createBitmap(image, 0, 0, origHeight,
				origWidth, m, false);
		return bitmapMatrixed;
	}

	/**
	 * Scales the {@link Bitmap} uniformly so that it fills the given size.
	 */
	private static Bitmap scaleToFill(Bitmap image, int dstWidth, int dstHeight) {
		if (image == null)
			return null;

		// Get the current size of the bitmap
		int origWidth = image.getWidth();
		int origHeight = image.getHeight();
		// Calculate and set the scale
		float scaleX = (float) dstWidth / origWidth;
		float scaleY = (float) dstHeight / origHeight;

		// Calculate the long edge
		float scale = scaleX > scaleY ? scaleX : scaleY;
		// Set the scale
		Matrix matrix = new Matrix();
		matrix.preScale(scale, scale);

		Bitmap resizedBitmap = Bitmap.createBitmap(image, 0, 0, origWidth,
				origHeight, matrix, false);

		if (resizedBitmap.equals(image))
			return resizedBitmap;

		return resizedBitmap;
	}

	/**
	 * Scale the bitmap by a factor
	 * 
	 * @param image
	 * @param factor
	 */
	private static Bitmap scaleByFactor(Bitmap image, float factor) {
		if (image == null)
			return null;

		// Get the current size of the bitmap
		int origWidth = image.getWidth();
		int origHeight = image.getHeight();

		// Set the scale
		Matrix matrix = new Matrix();
		matrix.preScale(factor, factor);

		Bitmap resizedBitmap = Bitmap.createBitmap(image, 0, 0, origWidth,
				origHeight, matrix, false);

		// createBitmap may return the source for an identity matrix, such as factor 1, so the
		// source is recycled only when a new bitmap was made.
		if (resizedBitmap.equals(image)) {
			return resizedBitmap;
		} else {
			image.recycle();
		}

		return resizedBitmap;
	}

	/**
	 * 将一个{@code ImageView}的图片资源置为{@code null}.
	 * 
	 * @param view
	 *            需要进行操作的{@code ImageView}对象
	 */
	public static void recycleImageView(ImageView view) {
		if (view == null)
			return;
		Drawable drawable = view.getDrawable();
		if (null != drawable && drawable instanceof BitmapDrawable) {
			Bitmap bitmap = ((BitmapDrawable) (drawable)).getBitmap();
			if (bitmap != null)
				bitmap.isRecycled();
		}
		view.setImageBitmap(null);
	}

	/**
	 * 获取"按比例"采样的{@link Bitmap}
	 */
	public static Bitmap decodeSampledBitmap(String path, int width, int heigth) {

		// First decode with inJustDecodeBounds=true to check dimensions
		final BitmapFactory.Options options = new BitmapFactory.Options();
		// This bounds-only pass fills outWidth and outHeight without allocating pixels, so
		// calculateInSampleSize can read them.
		options.inJustDecodeBounds = true;
		BitmapFactory.decodeFile(path, options);

		// Calculate inSampleSize
		options.inSampleSize = calculateInSampleSize(options, width, heigth);

		// Decode bitmap with inSampleSize set
		options.inJustDecodeBounds = false;
		Bitmap myBitmap = BitmapFactory.decodeFile(path, options);

		return myBitmap;
	}

	public static int calculateInSampleSize(BitmapFactory.Options options, int reqWidth,
			int reqHeight) {
		final int rawHeight = options.outHeight;
		final int rawWidth = options.outWidth;
		int inSampleSize = 1;

		if (rawHeight > reqHeight || rawWidth > reqWidth) {
			final int heightRatio = Math.round((float) rawHeight
					/ reqHeight);
			final int widthRatio = Math.round((float) rawWidth
					/ reqWidth);

			// The smaller rounded ratio keeps both decoded sides near or above the request. Raw
			// 4000x3000 for 1000x1000 gives 3 and 4, so the result is 3. Rounding can also give 0:
			// raw 1200x300 yields round(0.3)=0 against 1.
			inSampleSize = heightRatio < widthRatio ? heightRatio : widthRatio;
		}
		return inSampleSize;
	}

	/**
	 * 竖型合并两张图片,图片高度与指定尺寸的一半不一致时将对图片进行缩放
	 */
	public static Bitmap mergeVertically(Bitmap topBitmap, Bitmap downBitmap,
			int desWidth, int desHeigth) {

		if (topBitmap == null || downBitmap == null) {
			return null;
		}

		if (topBitmap.isRecycled() || downBitmap.isRecycled()) {
			return null;
		}

		// The half is truncated, so 1001 gives 500. Only a bitmap whose height differs is rescaled
		// to desWidth by that half; one already at that height keeps its own width.
		int halfDesHeigth = (int) (desHeigth * 0.5);

		if (topBitmap.getHeight() != halfDesHeigth) {
			topBitmap = Bitmap.createScaledBitmap(topBitmap, desWidth, halfDesHeigth, false);
		}
		if (downBitmap.getHeight() != halfDesHeigth) {
			downBitmap = Bitmap.createScaledBitmap(downBitmap, desWidth, halfDesHeigth, false);
		}

		int bitmapHeigth = topBitmap.getHeight() + downBitmap.getHeight();

		// 使用565类型的Bitmap来进行合并
		Bitmap combineBitmap = Bitmap.createBitmap(desWidth, bitmapHeigth,
				Bitmap.Config.RGB_565);

		Canvas canvas = new Canvas(combineBitmap);
		Rect topRectSrc = new Rect(0, 0, topBitmap.getWidth(), topBitmap
				.getHeight());
		Rect downRectSrc = new Rect(0, 0, downBitmap.getWidth(), downBitmap
				.getHeight());
		Rect downRectDst = new Rect(0, topBitmap.getHeight(), desWidth,
				bitmapHeigth);

		// The top image is drawn at its own size from the origin. The bottom one is stretched into
		// the band that runs from the top image's height down to the full height.
		canvas.drawBitmap(topBitmap, topRectSrc, topRectSrc, null);
		canvas.drawBitmap(downBitmap, downRectSrc, downRectDst, null);

		return combineBitmap;
	}

}
