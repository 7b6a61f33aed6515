/*
 * Serializable pair of a Baidu map LatLng and an address string. The no-argument constructor
 * leaves both fields null.
 */
package com.ralnolia.bee.ui.adapter;

import com.baidu.mapapi.model.LatLng;

import java.io.Serializable;

public class PositionEntity implements Serializable {
    public LatLng location;
    public String address;

    private static final long serialVersionUID = 5495096428597805570L;

    public PositionEntity() {
    }

    public PositionEntity(LatLng location, String address) {
        this.location = location;
        this.address = address;
    }
}
