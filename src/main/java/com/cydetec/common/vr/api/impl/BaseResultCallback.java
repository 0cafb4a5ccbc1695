package com.cydetec.common.vr.api.impl;

import com.cydetec.common.vr.api.ResultCallback;
import com.cydetec.common.vr.base.VrSdk;

/**
 * 基础回调类，提供 token 与用户 id 的默认取值
 */
public abstract class BaseResultCallback implements ResultCallback {

    @Override
    public String getToken() {
        // Empty string when the SDK static data is not set.
        return VrSdk.getStaticData() != null ? VrSdk.getStaticData()
            .getAccessToken() : "";
    }

    @Override
    public String getUserId() {
        // The signed-in user of the host's static data; empty string when there is none.
        String userId = VrSdk.getStaticData() == null || VrSdk.getStaticData().getUserInfo() == null ? null
            : VrSdk.getStaticData().getUserInfo().getUserId();
        return userId == null ? "" : userId;
    }

    @Override
    public void onSuccess() {
        // Success is reported as code 1 with an empty path.
        onResult(1, "");
    }

    @Override
    public void onError(int code) {
        onResult(code, "");
    }

}
