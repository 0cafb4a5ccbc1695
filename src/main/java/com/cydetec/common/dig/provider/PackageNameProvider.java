/*
 * Supplies the app's package name as collected information, delegating to AppUtils with the
 * context passed at construction.
 */
package com.cydetec.common.dig.provider;

import android.content.Context;

import com.cydetec.common.utils.device.AppUtils;

public class PackageNameProvider implements InfoProvider {

    private Context mContext;

    public PackageNameProvider(Context context) {
        mContext = context;
    }

    @Override
    public String getInfo() {
        return AppUtils.getPackageName(mContext);
    }
}
