/*
 * Supplies a device identity string, delegating to DeviceUtils with the context passed at
 * construction.
 */
package com.cydetec.common.dig.provider;

import android.content.Context;

import com.cydetec.common.utils.device.DeviceUtils;

public class IdentityProvider implements InfoProvider {

    private Context mContext;

    public IdentityProvider(Context context) {
        mContext = context;
    }

    @Override
    public String getInfo() {
        return DeviceUtils.getIdentity(mContext);
    }
}
