/*
 * Static store for device identifiers, a DUID and location that other code injects through the
 * setters and later reads through the getters. UDID and UUID lookups prefer the injected config
 * API and fall back to AppIdUtils using the upload module's app context. The SSID has no fallback.
 * Until a setter runs, the location getters report nothing and getDuid returns null.
 */
package com.ke.httpserver;

import android.support.annotation.Size;
import android.text.TextUtils;

import com.ke.httpserver.bean.LJQLocationBean;
import com.ke.httpserver.upload.LJQConfigApi;
import com.ke.httpserver.upload.LJQUploadUtils;
import com.cydetec.common.utils.device.AppIdUtils;

public class LJQDigDependencyManager {

    private static LJQLocationBean mLocationBean;
    private static LJQConfigApi mLJQConfigApiImpl;
    private static String mDuid;

    public static String getUdid() {
        if (mLJQConfigApiImpl != null) {
            String udid = mLJQConfigApiImpl.getUdid();
            if (!TextUtils.isEmpty(udid)) {
                return udid;
            }
        }
        // With no app context available, this returns an empty string rather than null.
        return LJQUploadUtils.getAppContext() != null ? AppIdUtils.getUdid(LJQUploadUtils.getAppContext()) : "";
    }

    public static String getIdfi() {
        if (mLJQConfigApiImpl != null) {
            String uuid = mLJQConfigApiImpl.getUuid();
            if (!TextUtils.isEmpty(uuid)) {
                return uuid;
            }
        }
        return LJQUploadUtils.getAppContext() != null ? AppIdUtils.getUuid(LJQUploadUtils.getAppContext()) : "";
    }

    public static String getSsid() {
        if (mLJQConfigApiImpl != null) {
            String ssid = mLJQConfigApiImpl.getSsid();
            if (!TextUtils.isEmpty(ssid)) {
                return ssid;
            }
        }
        return "";
    }

    @Size(2)
    public static double[] getLongitudeAndLatitude() {
        // Returns a two-element array in longitude, latitude order, or null when no location or
        // coordinate has been set.
        return mLocationBean != null && mLocationBean.coordinate != null ?
                new double[] {mLocationBean.coordinate.longitude, mLocationBean.coordinate.latitude} : null;
    }

    public static String getProvince() {
        LJQLocationBean locationBean = getLocationBean();
        if (locationBean != null) {
            // This can still be null if the bean was set without a province.
            return locationBean.province;
        }
        return "";
    }

    public static String getDuid() {
        return mDuid;
    }

    public static void setDuid(String duid) {
        mDuid = duid;
    }

    public static void setConfigApi(LJQConfigApi configApi) {
        mLJQConfigApiImpl = configApi;
    }

    public static LJQLocationBean getLocationBean() {
        return mLocationBean;
    }

    public static void setLocationBean(LJQLocationBean locationBean) {
        LJQDigDependencyManager.mLocationBean = locationBean;
    }
}
