/*
 * ScrollView that reports each scroll-position change to a ScrollListener that ViewUtils finds for
 * this view. The listener is looked up lazily on the first scroll and then cached. While the
 * lookup returns null, it is retried on every scroll, and scrolling itself works as usual either
 * way.
 */
package com.cydetec.sdk.analytics.widget;

import android.content.Context;
import android.os.Build;
import android.support.annotation.Nullable;
import android.support.annotation.RequiresApi;
import android.util.AttributeSet;
import android.widget.ScrollView;

import com.cydetec.sdk.analytics.util.ViewUtils;

public class AnalyticsScrollView extends ScrollView {
    private com.cydetec.sdk.analytics.util.ScrollListener collector;

    public AnalyticsScrollView(Context context) {
        super(context);
    }

    public AnalyticsScrollView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public AnalyticsScrollView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    @RequiresApi(api = Build.VERSION_CODES.LOLLIPOP)
    public AnalyticsScrollView(Context context, AttributeSet attrs, int defStyleAttr, int defStyleRes) {
        super(context, attrs, defStyleAttr, defStyleRes);
    }

    @Override
    protected void onScrollChanged(int l, int t, int oldl, int oldt) {
        // Calls super first so the standard scroll handling runs before the listener sees the new
        // offsets.
        super.onScrollChanged(l, t, oldl, oldt);
        com.cydetec.sdk.analytics.util.ScrollListener collector = getCollector();
        if (collector != null) {
            // Only the new horizontal and vertical offsets are passed on; the old ones are
            // dropped.
            collector.onScrolled(l, t);
        }
    }

    @Nullable
    private com.cydetec.sdk.analytics.util.ScrollListener getCollector() {
        if (collector != null) {
            return collector;
        }
        // Once a non-null listener is cached, ViewUtils is not asked again for this view.
        collector = ViewUtils.getScrollListener(this);
        return collector;
    }
}
