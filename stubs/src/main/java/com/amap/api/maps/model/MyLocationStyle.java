package com.amap.api.maps.model;

/** Stand-in for AMap's MyLocationStyle. Types 1 to 4 keep the map centred on each fix. */
public class MyLocationStyle {
    private long interval = 1000;
    private int strokeColor, radiusFillColor;
    private BitmapDescriptor myLocationIcon;
    private boolean showMyLocation = true;
    private int myLocationType = 4;

    public MyLocationStyle interval(long interval) { this.interval = interval; return this; }
    public MyLocationStyle strokeColor(int color) { strokeColor = color; return this; }
    public MyLocationStyle radiusFillColor(int color) { radiusFillColor = color; return this; }
    public MyLocationStyle myLocationIcon(BitmapDescriptor icon) { myLocationIcon = icon; return this; }
    public MyLocationStyle showMyLocation(boolean show) { showMyLocation = show; return this; }
    public MyLocationStyle myLocationType(int type) { myLocationType = type; return this; }

    public long getInterval() { return interval; }
    public BitmapDescriptor getMyLocationIcon() { return myLocationIcon; }
    public boolean isMyLocationShowing() { return showMyLocation; }
    public int getMyLocationType() { return myLocationType; }
}
