package com.amap.api.location;

/** Stand-in for AMap location SDK's AMapLocationListener. */
public interface AMapLocationListener {
    void onLocationChanged(AMapLocation location);
}
