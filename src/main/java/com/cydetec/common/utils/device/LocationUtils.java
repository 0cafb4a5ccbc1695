/*
 * Gives the app a location while limiting how often the system is asked. A call within 30 minutes
 * of the last request returns the cached lastLocation if one exists. Otherwise the call records
 * the request time and checks permission. It then takes the passive provider's last known fix if
 * that fix is under 2 hours old, or else starts a one-shot update. The update arrives later on the
 * main looper and only fills the cache, so the call that starts it returns the older fix or null.
 */
package com.cydetec.common.utils.device;

import android.Manifest;
import android.content.Context;
import android.content.pm.PackageManager;
import android.location.Criteria;
import android.location.Location;
import android.location.LocationListener;
import android.location.LocationManager;
import android.os.Bundle;
import android.os.Looper;
import android.support.annotation.NonNull;
import android.support.v4.app.ActivityCompat;
import android.util.Log;

/**
 * 获取位置信息，由于获取位置信息比较耗时，所以存在缓存，缓存的时间为30分钟
 * <p>
 * 下面权限必须要有
 * <uses-permission android:name="android.permission.ACCESS_COARSE_LOCATION"/>
 * <uses-permission android:name="android.permission.ACCESS_FINE_LOCATION"/>
 */
public class LocationUtils {
    private static final String TAG = "b";

    // 实际获取位置信息耗时较长，做一个时间的缓存，缓存时间即有效时间
    //noinspection PointlessArithmeticExpression
    private static final int cacheDurationMs = 1000 * 60 * 30;

    // 最近一次获取位置的时间
    private static long lastRequestTime;

    // 允许2小时内的上次获取位置信息
    //noinspection PointlessArithmeticExpression
    private static final int maxLastKnownAgeMs = 1000 * 60 * 120;

    /**
     * Shared cache, written both by getLocation and by the update listener on the main thread.
     */
    private static Location lastLocation;

    private LocationUtils() {
        throw new IllegalStateException("No instance");
    }

    public static Location getLocation(@NonNull Context context) {
        boolean needRequestLocation = true;

        // Example: last request at t=0 and a call at t=20 min returns the cache if it is non-null;
        // a call at t=31 min requests again.
        if (System.currentTimeMillis() - lastRequestTime <= cacheDurationMs) {
            if (lastLocation != null) {
                needRequestLocation = false;
            }
        }

        if (needRequestLocation) {
            Log.d(TAG, "get location");
            // Stamped before the permission check, so a call that returns null for lack of
            // permission still opens a 30-minute window; within it, a null cache still triggers a
            // new attempt.
            lastRequestTime = System.currentTimeMillis();

            // 如果没有定位权限，返回null
            if ((ActivityCompat.checkSelfPermission(context, Manifest.permission.ACCESS_FINE_LOCATION) != PackageManager.PERMISSION_GRANTED) &&
                    ActivityCompat.checkSelfPermission(context, Manifest.permission.ACCESS_COARSE_LOCATION) != PackageManager.PERMISSION_GRANTED) {
                Log.i(TAG, "has no permission to get location");
                return null;
            }
            LocationManager manager = (LocationManager) context.getSystemService(Context.LOCATION_SERVICE);

            if (manager == null) {
                Log.i(TAG, "location manager is null");
                return null;
            }

            // 尽量返回上一次获取的，时间为2小时内
            lastLocation = manager.getLastKnownLocation(LocationManager.PASSIVE_PROVIDER);
            if (lastLocation != null && (System.currentTimeMillis() - lastLocation.getTime() < maxLastKnownAgeMs)) {
                return lastLocation;
            }

            Criteria criteria = new Criteria();
            //设置定位精确度  Criteria.ACCURACY_COARSE比较粗略，Criteria.ACCURACY_FINE则比较精细
            criteria.setAccuracy(Criteria.ACCURACY_COARSE);
            //设置是否要求速度
            criteria.setSpeedRequired(false);
            // 设置是否允许运营商收费
            criteria.setCostAllowed(true);
            //设置是否需要方位信息
            criteria.setBearingRequired(false);
            //设置是否需要海拔信息
            criteria.setAltitudeRequired(false);
            // 设置对电源的需求
            criteria.setPowerRequirement(Criteria.POWER_LOW);

            // 设置水平方向精度(默认值：NO_REQUIREMENT)
            criteria.setHorizontalAccuracy(Criteria.NO_REQUIREMENT);

            // The fix is delivered on the main looper after this method has returned, so only a
            // later call sees it.
            manager.requestSingleUpdate(criteria, new LocationListener() {
                @Override
                public void onLocationChanged(Location location) {
                    lastLocation = location;
                }

                @Override
                public void onStatusChanged(String provider, int status, Bundle extras) {
                }

                @Override
                public void onProviderEnabled(String provider) {

                }

                @Override
                public void onProviderDisabled(String provider) {

                }
            }, Looper.getMainLooper());
        }

        return lastLocation;
    }
}
