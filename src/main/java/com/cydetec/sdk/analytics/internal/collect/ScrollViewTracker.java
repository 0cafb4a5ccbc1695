package com.cydetec.sdk.analytics.internal.collect;

import android.support.annotation.NonNull;
import android.view.View;
import android.widget.ScrollView;

import com.cydetec.sdk.analytics.internal.dispatch.EventListenerDispatcher;
import com.cydetec.sdk.analytics.util.ScrollListener;

/**
 * Tracker for each ScrollView instance during one page
 * <p>
 * one ScrollView instance corresponds to one ScrollViewTracker
 */
class ScrollViewTracker implements ScrollListener {

    private ScrollView scrollView;
    private int maxOffset = 0;

    private ScrollViewTracker(@NonNull ScrollView scrollView) {
        this.scrollView = scrollView;
    }

    static ScrollViewTracker create(@NonNull ScrollView view) {
        return new ScrollViewTracker(view);
    }

    /**
     * Keeps the largest vertical offset seen. The horizontal offset is not tracked, and the stored
     * value never drops below its starting 0.
     */
    @Override
    public void onScrolled(int scrollXOffset, int scrollYOffset) {
        if (scrollYOffset > maxOffset) {
            maxOffset = scrollYOffset;
        }
    }

    /**
     * Without a child there is no content height to compare against, so nothing is reported.
     */
    void reportScroll() {
        if (scrollView == null
                || scrollView.getChildCount() <= 0) {
            return;
        }

        // The first child of the ScrollView holds the content, so its height is the scrollable
        // content height.
        View lastItem = scrollView.getChildAt(0);

        int viewHeight = lastItem.getHeight();
        int pageHeight = scrollView.getHeight();
        int paddingTop = scrollView.getPaddingTop();
        int paddingBottom = scrollView.getPaddingBottom();

        // The end is reached at content height minus the visible height, or beyond it when a
        // fling overshot. Example: child 2000, view 800, padding 0 gives an end offset of 1200.
        boolean isScrolledToEnd = viewHeight - (pageHeight - paddingTop - paddingBottom) <= maxOffset;

        //通知监听者, View Page滚动信息
        EventListenerDispatcher.getInstance().onScrollChanged(scrollView, maxOffset, isScrolledToEnd);
    }
}
