/*
 * Callback base for receiving network connectivity change notifications.
 */
package com.ralnolia.bee.util.network;

import android.net.NetworkInfo;

public abstract class NetworkObserver {

	public abstract void onNetworkStateChanged(boolean isConnected, NetworkInfo info, NetworkInfo otherNetworkInfo);
	
}
