/*
 * Reports whether location services are on, returning true when either the GPS or the network
 * provider is enabled in the system LocationManager.
 */
package com.mobile.common.util;

import android.content.Context;
import android.location.LocationManager;

import com.mobile.common.BaseApplication;

public class LocationUtil {
    /**
     * 检查位置信息服务是否开启
     */
    public static boolean isLocationEnabled() {
        LocationManager locationManager = ((LocationManager) BaseApplication.context
                .getSystemService(Context.LOCATION_SERVICE));

        boolean gpsProviderEnabled = locationManager.isProviderEnabled(LocationManager.GPS_PROVIDER);
        boolean networkProviderEnabled = locationManager.isProviderEnabled(LocationManager.NETWORK_PROVIDER);

        return gpsProviderEnabled || networkProviderEnabled;
    }
}
