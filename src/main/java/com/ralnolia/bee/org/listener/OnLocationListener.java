/*
 * Receives location fixes and provider status changes, as DeviceGPSTools forwards them.
 */
package com.ralnolia.bee.org.listener;

import android.location.Location;

public interface OnLocationListener {
	public void onLocation(Location location);
	public void onStatusChange(String provider, int status);
}
