/*
 * Loads images into an ImageView through Glide from a url, a drawable resource or a file. Each
 * load applies a center crop, a placeholder and an error drawable, and when the source is missing
 * the error drawable is set directly without starting a request. loadTransformed instead scales
 * with center-inside, applies a caller-supplied transformation and caps the smaller of two
 * dimension resources.
 */
package com.cydetec.common.vr.util;

import android.content.Context;
import android.graphics.Bitmap;
import android.support.annotation.DimenRes;
import android.support.annotation.DrawableRes;
import android.support.annotation.NonNull;
import android.widget.ImageView;

import com.bumptech.glide.Glide;
import com.bumptech.glide.RequestBuilder;
import com.bumptech.glide.load.Transformation;
import com.bumptech.glide.request.RequestOptions;
import com.bumptech.glide.request.target.Target;

import java.io.File;

public class ImageLoader {

    /**
     * Gives callers the bare Glide request for a url so they can add their own options; loadImage
     * builds on it.
     */
    public static RequestBuilder loadRequest(Context context, String url) {
        return Glide.with(context).load(url);
    }

    /**
     * On the loading path both drawable ids are resolved at once through Resources.getDrawable.
     * Each must therefore name a real drawable, or Resources.NotFoundException is thrown before
     * loading starts.
     */
    public static void loadImage(@NonNull Context context, String url, @DrawableRes int placeholderResId, @DrawableRes int errorResId, @NonNull ImageView imageView) {
        // When HouseOrientationFormatter.isEmpty treats url as empty, the error image is set right
        // away and Glide is never called.
        if (HouseOrientationFormatter.isEmpty(url)) {
            imageView.setImageResource(errorResId);
        } else {
            loadRequest(context, url)
                    .apply(RequestOptions.centerCropTransform()
                            .error(context.getResources().getDrawable(errorResId))
                            .placeholder(context.getResources().getDrawable(placeholderResId)))
                    .into(imageView);
        }
    }

    public static void loadResImage(@NonNull Context context, @NonNull int res, @DrawableRes int placeholderResId, @DrawableRes int errorResId, @NonNull ImageView imageView) {
        // Zero is never a valid Android resource id, so it is treated as a missing image.
        if (res == 0) {
            imageView.setImageResource(errorResId);
        } else {
            Glide.with(context).load(res)
                    .apply(RequestOptions.centerCropTransform()
                            .error(context.getResources().getDrawable(errorResId))
                            .placeholder(context.getResources().getDrawable(placeholderResId)))

                    .into(imageView);
        }
    }


    public static void loadFile(@NonNull Context context, File file, @DrawableRes int placeholderResId, @DrawableRes int errorResId, @NonNull ImageView imageView) {
        // A null file shows the error image at once; a file that Glide cannot decode falls back to
        // the error drawable instead.
        if (file == null) {
            imageView.setImageResource(errorResId);
        } else {
            Glide.with(context).load(file)
                    .apply(RequestOptions.centerCropTransform()
                            .error(context.getResources().getDrawable(errorResId))
                            .placeholder(context.getResources().getDrawable(placeholderResId)))

                    .into(imageView);
        }
    }


    public static void loadTransformed(@NonNull Context context, String url,
                                       @NonNull Transformation<Bitmap> transformation, @DrawableRes int placeholderResId, @DrawableRes int errorResId,
                                       @NonNull ImageView imageView, @DimenRes int widthRes, @DimenRes int heightRes) {
        // Worked example: width 300px and height 200px give override (ORIGINAL, 200). Width 200px
        // and height 300px give (200, ORIGINAL). Equal sizes keep the width, as in (200, ORIGINAL).
        // Glide drops an override holding 0, so the free side is SIZE_ORIGINAL.
        int width = (int) context.getResources().getDimension(widthRes);
        // Both dimension resources are read as pixels by getDimension and truncated by the cast,
        // so 150.7px becomes 150 before the two are compared.
        int overrideWidth = Math.min(width, (int) context.getResources().getDimension(heightRes));
        int overrideHeight = Target.SIZE_ORIGINAL;
        // only the smaller dimension is constrained
        if (width != overrideWidth) {
            overrideHeight = overrideWidth;
            overrideWidth = Target.SIZE_ORIGINAL;
        }


        // Unlike loadImage, url is handed to Glide without an emptiness check.
        Glide.with(context).load(url)
                .apply(RequestOptions.centerInsideTransform()
                        .error(context.getResources().getDrawable(errorResId))
                        .placeholder(context.getResources().getDrawable(placeholderResId))
                        .transform(transformation)
                        .override(overrideWidth, overrideHeight))
                .into(imageView);
    }
}
