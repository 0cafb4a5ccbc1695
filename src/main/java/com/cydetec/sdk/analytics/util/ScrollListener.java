package com.cydetec.sdk.analytics.util;

/**
 * Receives the scroll deltas; ViewUtils gets one for each ScrollView from AdapterTracker.
 */
public interface ScrollListener {
    /**
     * Called when the view has been scrolled.
     *
     * @param dx The amount of horizontal scroll.
     * @param dy The amount of vertical scroll.
     */
    public void onScrolled(int dx, int dy);
}
