/*
 * Outcome callback: success, or failure with an error number and message.
 */
package com.ralnolia.bee.org.listener;

public interface OnPayIndentPriceListener {
	
	public void onSuccess();
	public void onFailed(int errno, String message);
}
