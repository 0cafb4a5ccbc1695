/*
 * Supplies the app's version name as collected information, delegating to AppUtils with the
 * context passed at construction.
 */
package com.cydetec.common.dig.provider;

import android.content.Context;

import com.cydetec.common.utils.device.AppUtils;

public class AppVersionProvider implements InfoProvider {

    private Context mContext;

    public AppVersionProvider(Context context) {
        mContext = context;
    }

    @Override
    public String getInfo() {
        return AppUtils.getVersionName(mContext);
    }
}
