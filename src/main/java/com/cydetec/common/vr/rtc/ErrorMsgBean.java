/*
 * Carries an error code and an optional network code and message. Keep preserves the field names,
 * which Gson uses as JSON keys, and the one-argument constructor leaves the network fields null,
 * which Gson omits by default.
 */
package com.cydetec.common.vr.rtc;

import android.support.annotation.Keep;

@Keep
public class ErrorMsgBean {
    public String errCode;
    public String networkErrCode;
    public String networkErrMsg;

    public ErrorMsgBean(String errCode) {
        this.errCode = errCode;
    }

    public ErrorMsgBean(String errCode, String networkErrCode, String networkErrMsg) {
        this.errCode = errCode;
        this.networkErrCode = networkErrCode;
        this.networkErrMsg = networkErrMsg;
    }
}
