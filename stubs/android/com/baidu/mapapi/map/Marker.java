/*
 * Stand-in for the Baidu map SDK (a renderer; not served): overlays are kept, nothing is drawn.
 */
package com.baidu.mapapi.map;

import com.baidu.mapapi.model.LatLng;

public class Marker extends Overlay {
    private LatLng position;
    private float rotate;
    final BitmapDescriptor icon;

    Marker(MarkerOptions options) {
        position = options.position;
        rotate = options.rotate;
        icon = options.icon;
    }

    public void setPosition(LatLng position) { this.position = position; }
    public void setRotate(float rotate) { this.rotate = rotate; }
}
