package com.amap.api.maps;

/** Stand-in for AMap's UiSettings: the plain map draws no controls and takes no gestures, so these are only kept. */
public class UiSettings {
    private boolean myLocationButton, zoomControls = true, tiltGestures = true, rotateGestures = true, scaleControls, scaleByMapCenter;
    private int logoBottomMargin;

    public void setMyLocationButtonEnabled(boolean enabled) { myLocationButton = enabled; }
    public void setZoomControlsEnabled(boolean enabled) { zoomControls = enabled; }
    public void setTiltGesturesEnabled(boolean enabled) { tiltGestures = enabled; }
    public void setRotateGesturesEnabled(boolean enabled) { rotateGestures = enabled; }
    public void setScaleControlsEnabled(boolean enabled) { scaleControls = enabled; }
    public void setLogoBottomMargin(int margin) { logoBottomMargin = margin; }
    public void setGestureScaleByMapCenter(boolean byCenter) { scaleByMapCenter = byCenter; }
}
