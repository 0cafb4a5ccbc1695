/*
 * Receives title-bar changes from HybridBridge: the title, right buttons from either setter,
 * possibly null, and the transition-animation flag.
 */
package com.cydetec.common.vr.bridge;

import android.support.annotation.Nullable;

import java.util.List;

public interface TitleBarHandler {
    void setTitle(String title);

    @Deprecated
    void setRightButtons(@Nullable List<ButtonInfo> buttons);
    void setRightButtonList(@Nullable List<ButtonInfo> buttons);
    void openNaviAnimation(String isAnimated);
}
