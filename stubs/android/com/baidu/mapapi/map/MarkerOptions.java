/*
 * Stand-in for the Baidu map SDK (a renderer; not served): overlays are kept, nothing is drawn.
 */
package com.baidu.mapapi.map;

import com.baidu.mapapi.model.LatLng;

public class MarkerOptions extends OverlayOptions {
    LatLng position;
    BitmapDescriptor icon;
    float rotate;

    public MarkerOptions flat(boolean flat) { return this; }
    public MarkerOptions anchor(float x, float y) { return this; }
    public MarkerOptions icon(BitmapDescriptor icon) { this.icon = icon; return this; }
    public MarkerOptions position(LatLng position) { this.position = position; return this; }
    public MarkerOptions rotate(float rotate) { this.rotate = rotate; return this; }

    @Override
    Overlay newOverlay() {
        return new Marker(this);
    }
}
