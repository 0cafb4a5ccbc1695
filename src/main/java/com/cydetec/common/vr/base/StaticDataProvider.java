/*
 * Contract for objects that supply a StaticDataHelper.StaticData instance.
 */
package com.cydetec.common.vr.base;

import com.cydetec.common.vr.util.StaticDataHelper;

public interface StaticDataProvider {
    StaticDataHelper.StaticData getStaticData();
}
