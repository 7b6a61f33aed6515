package com.ralnolia.bee.util;

import com.baidu.mapapi.model.LatLng;
import com.baidu.mapapi.utils.CoordinateConverter;

/**
 * GPS (WGS84) coordinates to Baidu's BD09.
 */
public class GpsToBDUtils {

	/**
	 * @return null when either value is not a number
	 */
	public static LatLng convertGpsToBD(String lat, String lon) {
		try {
			LatLng gps = new LatLng(Double.parseDouble(lat), Double.parseDouble(lon));
			return new CoordinateConverter().from(CoordinateConverter.CoordType.GPS).coord(gps).convert();
		} catch (Exception e) {
			return null;
		}
	}
}
