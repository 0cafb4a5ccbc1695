/*
 * Timing record for one page with cost, load and audio permission times plus the network state.
 * audioPermissionCostTime is set only through the constructor and has no getter.
 */
package com.cydetec.common.vr.bean;

public class VRPerfRecord {

    private String pageName;
    private long costTime;
    private String netState;
    private long loadTime;
    private long audioPermissionCostTime;

    public String getPageName() {
        return pageName;
    }

    public void setPageName(String pageName) {
        this.pageName = pageName;
    }

    public long getCostTime() {
        return costTime;
    }

    public void setCostTime(long costTime) {
        this.costTime = costTime;
    }

    public String getNetState() {
        return netState;
    }

    public void setNetState(String netState) {
        this.netState = netState;
    }

    public VRPerfRecord(String pageName, long costTime, String netState, long loadTime, long audioPermissionCostTime) {
        this.pageName = pageName;
        this.costTime = costTime;
        this.netState = netState;
        this.loadTime = loadTime;
        this.audioPermissionCostTime = audioPermissionCostTime;
    }

    public long getLoadTime() {
        return loadTime;
    }

    public void setLoadTime(long loadTime) {
        this.loadTime = loadTime;
    }

    /**
     * zh-以&连接各字段
     */
    @Override
    public String toString() {
        // pageName leads with no key; e.g. "home", cost 120, "wifi", load 50, audio 30 gives
        // "home&costTime=120&audioPerssionCostTime=30&netState=wifi", and loadTime is not
        // included.
        return pageName + "&costTime=" + costTime + "&audioPerssionCostTime=" + audioPermissionCostTime + "&netState=" + netState;
    }


}
