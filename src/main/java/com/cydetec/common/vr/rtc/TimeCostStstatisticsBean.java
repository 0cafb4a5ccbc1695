/*
 * Holds six timing counters, each starting at zero, and toMsg renders them as an &-joined
 * key=value fragment. For example, initCostTime 120 with the rest at zero gives
 * &initCostTime=120&sigCostTime=0 and so on. Keep preserves the field names.
 */
package com.cydetec.common.vr.rtc;

import android.support.annotation.Keep;

@Keep
public class TimeCostStstatisticsBean {
    public long initCostTime = 0L;
    public long sigCostTime = 0L;
    public long loginCostTime = 0L;
    public long enterCostTime = 0L;
    public long createCostTime = 0L;
    public long joinCostTime = 0L;

    public String toMsg() {
        return "&initCostTime=" + initCostTime +
                "&sigCostTime=" + sigCostTime +
                "&loginCostTime=" + loginCostTime +
                "&enterCostTime=" + enterCostTime +
                "&createCostTime=" + createCostTime +
                "&joinCostTime=" + joinCostTime;
    }
}
