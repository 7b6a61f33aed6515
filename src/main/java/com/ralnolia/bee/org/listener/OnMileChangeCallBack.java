/*
 * Callback that is given a new mileage value as a double.
 */
package com.ralnolia.bee.org.listener;

public interface OnMileChangeCallBack {
	
	public void onMileChange(double mile);
}
