package com.amap.api.maps.model;

import java.util.List;

/** Stand-in for AMap's Marker: a marker the map draws until removed. */
public class Marker {
    private final MarkerOptions options;
    private final List<Marker> owner;
    private final Runnable redraw;

    public Marker(MarkerOptions options, List<Marker> owner, Runnable redraw) {
        this.options = options;
        this.owner = owner;
        this.redraw = redraw;
    }

    public LatLng getPosition() { return options.getPosition(); }
    public MarkerOptions getOptions() { return options; }

    public void remove() {
        owner.remove(this);
        redraw.run();
    }
}
