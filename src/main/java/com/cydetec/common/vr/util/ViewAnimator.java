package com.cydetec.common.vr.util;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.app.Activity;
import android.view.View;

/**
 * View animations.
 */
public class ViewAnimator {

    public interface FadeOutListener {
        void onAnimationEnd();
    }

    /**
     * Fades the view to transparent over durationMs, then hides it and calls the listener. A gone
     * activity or a null view ends at once.
     */
    public static void fadeOut(Activity activity, final View view, int durationMs, final FadeOutListener listener) {
        if (activity == null || activity.isFinishing() || view == null) {
            if (listener != null) {
                listener.onAnimationEnd();
            }
            return;
        }
        view.animate().alpha(0f).setDuration(durationMs).setListener(new AnimatorListenerAdapter() {
            @Override
            public void onAnimationEnd(Animator animation) {
                view.setVisibility(View.GONE);
                if (listener != null) {
                    listener.onAnimationEnd();
                }
            }
        }).start();
    }
}
