/*
 * Stand-in for the Baidu map SDK (a renderer; not served): overlays are kept, nothing is drawn.
 */
package com.baidu.mapapi.map;

public class BitmapDescriptor {
    final int resourceId;

    BitmapDescriptor(int resourceId) {
        this.resourceId = resourceId;
    }
}
