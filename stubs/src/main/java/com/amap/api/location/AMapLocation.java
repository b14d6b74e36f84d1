package com.amap.api.location;

import android.location.Location;

/** Stand-in for AMap location SDK's AMapLocation: an Android Location with the SDK's error code, error text and address. */
public class AMapLocation extends Location {
    private int errorCode = 0;
    private String errorInfo = "success";
    private String address = "";

    public AMapLocation(String provider) {
        super(provider);
    }

    public AMapLocation(Location location) {
        super(location);
    }

    public int getErrorCode() { return errorCode; }
    public void setErrorCode(int errorCode) { this.errorCode = errorCode; }
    public String getErrorInfo() { return errorInfo; }
    public void setErrorInfo(String errorInfo) { this.errorInfo = errorInfo; }
    public String getAddress() { return address; }
    public void setAddress(String address) { this.address = address; }
}
