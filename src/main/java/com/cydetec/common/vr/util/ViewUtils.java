/*
 * View helpers: generic findViewById wrappers that spare the caller a cast, measurement of a
 * view's unconstrained natural size, and a one-shot layout listener that sets TextView line
 * spacing once the text has wrapped into lines.
 */
package com.cydetec.common.vr.util;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.os.Build;
import android.support.annotation.IdRes;
import android.support.annotation.NonNull;
import android.view.View;
import android.view.ViewTreeObserver;
import android.widget.TextView;

public class ViewUtils {

    /**
     * 泛型方法 省去强转
     */
    @SuppressWarnings("unchecked")
    public static <T extends View> T findView(@NonNull View rootView, @IdRes int id) {
        // The cast is unchecked, so a wrong T surfaces as a ClassCastException where the caller
        // assigns the result.
        return (T) rootView.findViewById(id);
    }

    /**
     * 泛型方法 省去强转
     */
    @SuppressWarnings("unchecked")
    public static <T extends View> T findView(@NonNull Activity rootView, @IdRes int id) {
        return (T) rootView.findViewById(id);
    }

    public static int getMeasuredWidthOf(View view) {
        // UNSPECIFIED lets the view report its natural size. measure() overwrites the view's
        // measured dimensions until the next layout pass.
        int widthSpec = View.MeasureSpec.makeMeasureSpec(0, View.MeasureSpec.UNSPECIFIED);
        int heightSpec = View.MeasureSpec.makeMeasureSpec(0, View.MeasureSpec.UNSPECIFIED);
        view.measure(widthSpec, heightSpec);
        return view.getMeasuredWidth();
    }

    public static int getMeasuredHeightOf(View view) {
        int widthSpec = View.MeasureSpec.makeMeasureSpec(0, View.MeasureSpec.UNSPECIFIED);
        int heightSpec = View.MeasureSpec.makeMeasureSpec(0, View.MeasureSpec.UNSPECIFIED);
        view.measure(widthSpec, heightSpec);
        return view.getMeasuredHeight();
    }

    /**
     * 从布局中获取到TextView行数，通过回调设置
     */
    public static void setLineSpacingOnLayout(final TextView textView, final float lineSpacingAdd, final float lineSpacingMult) {
        ViewTreeObserver viewTreeObserver = textView.getViewTreeObserver();
        viewTreeObserver.addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener() {

            @SuppressLint("NewApi")
            @Override
            public void onGlobalLayout() {
                int lineCount = textView.getLineCount();
                // A line count of 0 means the text is not laid out yet, so the listener stays
                // registered for a later pass.
                if (lineCount > 0) {
                    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN) {
                        // Removing the listener makes it run once. removeOnGlobalLayoutListener
                        // exists from API 16; older devices use the deprecated name.
                        textView.getViewTreeObserver().removeOnGlobalLayoutListener(this);
                    } else {
                        textView.getViewTreeObserver().removeGlobalOnLayoutListener(this);
                    }

                    // Single-line text gets its spacing reset to add 0 and multiplier 1, so the
                    // extra spacing applies only to wrapped text.
                    if (lineCount > 1) {
                        textView.setLineSpacing(lineSpacingAdd, lineSpacingMult);
                    } else {
                        textView.setLineSpacing(0, 1f);
                    }
                }
            }
        });
    }
}
