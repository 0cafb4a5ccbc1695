/*
 * Extends DigParams with a string id so a header can carry an identifier. fromParams copies a
 * header into a new wrapper, and asParams hands it back as a plain DigParams.
 */
package com.cydetec.common.dig;

/**
 * 打点参数包装器 , 增加 Id 对应 DigParams的增强类
 */
class DigParamsWrapper extends DigParams {
    private String mId;

    String getId() {
        return mId;
    }

    void setId(String id) {
        mId = id;
    }

    static DigParamsWrapper fromParams(DigParams params) {
        // The new wrapper's constructor collects device values first. Each field is then
        // overwritten with the source's, nulls included, and the id stays null until setId.
        DigParamsWrapper aNew = new DigParamsWrapper();
        aNew.setChannel(params.getChannel());
        aNew.setPackageName(params.getPackageName());
        aNew.setSsid(params.getSsid());
        aNew.setToken(params.getToken());
        aNew.setUdid(params.getUdid());
        aNew.setUserAgent(params.getUserAgent());
        aNew.setUuid(params.getUuid());
        aNew.deviceUid = params.deviceUid;
        aNew.ljImei = params.ljImei;
        aNew.ljAndroidId = params.ljAndroidId;
        aNew.ljDeviceIdAndroid = params.ljDeviceIdAndroid;
        aNew.mac_id = params.mac_id;
        aNew.duid = params.duid;
        aNew.oaid = params.oaid;
        aNew.lib = params.lib;
        aNew.manufacturer = params.manufacturer;
        aNew.model = params.model;

        aNew.os = params.os;
        aNew.osVersion = params.osVersion;
        aNew.screenHeight = params.screenHeight;
        aNew.screenWidth = params.screenWidth;

        return aNew;
    }

    /**
     * Returns the same object, id included; no copy is made.
     */
    static DigParams asParams(DigParamsWrapper wrapper) {
        return wrapper;
    }
}
