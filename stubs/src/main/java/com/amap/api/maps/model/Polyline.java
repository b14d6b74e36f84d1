package com.amap.api.maps.model;

import java.util.List;

/** Stand-in for AMap's Polyline: a line the map draws until removed. */
public class Polyline {
    private final PolylineOptions options;
    private final List<Polyline> owner;
    private final Runnable redraw;

    public Polyline(PolylineOptions options, List<Polyline> owner, Runnable redraw) {
        this.options = options;
        this.owner = owner;
        this.redraw = redraw;
    }

    public List<LatLng> getPoints() { return options.getPoints(); }
    public PolylineOptions getOptions() { return options; }

    public void remove() {
        owner.remove(this);
        redraw.run();
    }
}
