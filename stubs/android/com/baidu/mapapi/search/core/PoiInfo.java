/*
 * Stand-in for the Baidu search SDK (not served): searches hand on to Android's Geocoder.
 */
package com.baidu.mapapi.search.core;

import com.baidu.mapapi.model.LatLng;

public class PoiInfo {
    public String name;
    public String address;
    public LatLng location;
}
