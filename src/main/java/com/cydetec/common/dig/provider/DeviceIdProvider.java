/*
 * Supplies an app identifier as collected information, delegating to AppIdUtils with the context
 * passed at construction.
 */
package com.cydetec.common.dig.provider;

import android.content.Context;

import com.cydetec.common.utils.device.AppIdUtils;

public class DeviceIdProvider implements InfoProvider {

    private Context mContext;

    public DeviceIdProvider(Context context) {
        mContext = context;
    }

    @Override
    public String getInfo() {
        return AppIdUtils.getAppId(mContext);
    }
}
