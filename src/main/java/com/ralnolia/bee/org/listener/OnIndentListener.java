/*
 * Callbacks for price, time and mileage text, plus no-GPS-data and auto-driving events.
 */
package com.ralnolia.bee.org.listener;

public interface OnIndentListener {
	public void onIndentNoGPSData();
	public void onIndentAutoDriving();
	public void onIndentPrice(String price);
	public void onIndentTime(String time);
	public void onIndentMileage(String mileage);
}
