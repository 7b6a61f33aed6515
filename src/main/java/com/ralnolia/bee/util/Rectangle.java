package com.ralnolia.bee.util;

import com.baidu.mapapi.model.LatLng;

/**
 * A coarse box around mainland China; fixes outside it are dropped.
 */
public class Rectangle {

	private static final double MIN_LAT = 0.8293;
	private static final double MAX_LAT = 55.8271;
	private static final double MIN_LON = 72.004;
	private static final double MAX_LON = 137.8347;

	public static boolean isInsideChina(LatLng latLng) {
		return latLng.latitude >= MIN_LAT && latLng.latitude <= MAX_LAT
				&& latLng.longitude >= MIN_LON && latLng.longitude <= MAX_LON;
	}
}
