package com.amap.api.maps.model;

/** Stand-in for AMap's BitmapDescriptor: an image given by its drawable resource. */
public class BitmapDescriptor {
    private final int resourceId;

    BitmapDescriptor(int resourceId) {
        this.resourceId = resourceId;
    }

    public int getResourceId() {
        return resourceId;
    }
}
