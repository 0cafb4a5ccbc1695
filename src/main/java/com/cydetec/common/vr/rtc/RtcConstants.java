/*
 * Holds keys and names shared by the RTC code. TENCENT_TRTC_NAME and TENCENT_ILIVE_NAME are the
 * map keys LiveManagerImpl looks up, so a back end is reachable only if it is registered under
 * exactly one of them. ERROR_JSON_KEY names the parameter ErrorJsonHelper writes.
 */
package com.cydetec.common.vr.rtc;

public class RtcConstants {
    /**
     * 版本信息的Key
     */
    public static final String AVLIB_VERSION_KEY = "avlib_version";

    /**
     * 腾讯TRTC的标识
     */
    public static final String TENCENT_TRTC_NAME = "tencent_trtc";

    /**
     * 腾讯IMSDK的标识
     */
    public static final String TENCENT_ILIVE_NAME = "tencent_ilive";

    /**
     * 腾讯IMSDK的标识
     */
    @Deprecated
    public static final String ILIVE_SDK_TYPE = "ilive";

    /**
     * 腾讯TRTC的标识
     */
    @Deprecated
    public static final String TRTC_SDK_TYPE = "trtc";

    /**
     * 注册的腾讯IM和即时通讯应用的的appId。
     */
    public static final int TENCENT_APP_ID = 0;
    public static final int TENCENT_SCENE_CODE = 0;

    /**
     * 错误信息的Key
     */
    public static final String ERROR_JSON_KEY = "errorJson";
}
