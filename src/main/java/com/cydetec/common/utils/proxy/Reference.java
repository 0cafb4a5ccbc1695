/*
 * Get-and-replace holder for a nullable target; NullSafeCallback implements it and returns the old
 * target from set.
 */
package com.cydetec.common.utils.proxy;

import android.support.annotation.Nullable;

public interface Reference<Interface> {
    @Nullable
    Interface get();

    Interface set(@Nullable Interface delegate);
}
