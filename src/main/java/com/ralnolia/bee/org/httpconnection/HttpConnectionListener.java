package com.ralnolia.bee.org.httpconnection;

/** Http Connect Listener(HttpThread related with it) */
public interface HttpConnectionListener {
	/** 
	 * Response the value from Server
	 * @param connect Http response code
	 * @param status Connect status
	 * @param action Action id of the request
	 * @param data Http read data value
	 * @return whether the UI handles the data
	 */
	public boolean onHttpConnectCallBack(int connect, int status, String action, String data);

	/** 
	 * Response the raw data (if a save path is set, it is the path of the saved file)
	 * @param connect Http response code
	 * @param status Connect status
	 * @param action Action id of the request
	 * @param data Http raw data
	 * @return whether the UI handles the data
	 */
	public boolean onHttpConnectCallBack(int connect, int status, String action, byte[] data);

}
