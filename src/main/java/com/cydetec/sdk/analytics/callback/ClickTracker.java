/*
 * A click listener that also offers a separate click-tracking callback.
 */
package com.cydetec.sdk.analytics.callback;

import android.view.View;

public interface ClickTracker extends View.OnClickListener {
    void onTrackClick(View view);
}
