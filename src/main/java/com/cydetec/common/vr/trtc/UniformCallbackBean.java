/*
 * Gathers what an RTC callback reports: identity, business and room ids, error code and message,
 * an info bean, and the timing fields inherited from TimeCostStstatisticsBean. vrrtc starts at 1
 * under every constructor, and none of them sets businessID.
 */
package com.cydetec.common.vr.trtc;

import android.support.annotation.Keep;

import com.cydetec.common.vr.rtc.ErrorMsgBean;
import com.cydetec.common.vr.rtc.TimeCostStstatisticsBean;

@Keep
public class UniformCallbackBean extends TimeCostStstatisticsBean {
    public String identifier; //音视频身份
    public int businessID;
    public int roomID;//房间id
    public int errno;//错误码
    public TRtcInfoBean info;
    public ErrorMsgBean errorJson;//错误信息
    public int vrrtc = 1;

    public UniformCallbackBean(){

    }

    public UniformCallbackBean(String identifier, int roomID, int errno,ErrorMsgBean errorMsgBean,TRtcInfoBean info){
        this.identifier = identifier;
        this.roomID = roomID;
        this.errno = errno;
        this.errorJson = errorMsgBean;
        this.info = info;
    }

    /**
     * Leaves info and errorJson null.
     */
    public UniformCallbackBean(String identifier,int roomID,int errno){
        this.identifier = identifier;
        this.roomID = roomID;
        this.errno = errno;
    }

    /**
     * Copies the six inherited cost times from another bean; a null argument leaves the current
     * values untouched.
     */
    public void setTimeCostStstatistics(TimeCostStstatisticsBean timeCostStstatistics) {
        if (timeCostStstatistics == null) return;
        initCostTime = timeCostStstatistics.initCostTime;
        sigCostTime = timeCostStstatistics.sigCostTime;
        loginCostTime = timeCostStstatistics.loginCostTime;
        enterCostTime = timeCostStstatistics.enterCostTime;
        createCostTime = timeCostStstatistics.createCostTime;
        joinCostTime = timeCostStstatistics.joinCostTime;
    }
}
