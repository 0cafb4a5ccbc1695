package com.cydetec.common.utils.display;

import android.content.Context;

/**
 * Conversions between dp and pixels on the given context's display.
 */
public final class DensityUtils {
    private DensityUtils() {
    }

    public static int dpToPx(Context context, float dp) {
        float density = context.getResources().getDisplayMetrics().density;
        return (int) (dp * density + 0.5f);
    }
}
