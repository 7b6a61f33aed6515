/*
 * Callback reporting a clicked dialog item's tag, position and value.
 */
package com.ralnolia.bee.org.listener;

public interface OnDialogListener {
	
	public void onDialogClick(String tag, int position, String value);
}
