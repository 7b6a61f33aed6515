package com.ralnolia.bee.org.httpconnection;

import java.util.Vector;

/** Builds the parts of an HTTP request for an action */
public interface HttpMessageHandleListener {
	/**
	 * Get the json or xml or stream
	 * @param action Action id
	 * @return CONTENT TYPE
	 */
	public int onHttpContentTypeCreate(String action);	
	
	/**
	 * Create URL
	 * @param action Action id
	 * @param value request data
	 * @return the URL
	 */
	public String onHttpURLCreate(String action, String[] value);

	/**
	 * Create Body
	 * @param action Action id
	 * @param value request data
	 * @return the body, or null
	 */
	public String onHttpBodyCreate(String action, String[] value);
	
	/**
	 * Create File Path (the file is sent as the POST body)
	 * @param action Action id
	 * @param value request data
	 * @return [NULL] not a file
	 */
	public String onHttpFileCreate(String action, String[] value);

	/**
	 * Http Save Data (path the response is saved to)
	 * @param factor Action id
	 * @param value request data
	 * @return the save path, or null
	 */
	public String onHttpSavePathCreate(String factor, String[] value);

	/**
	 * Create I/O Operation
	 * @param factor Action id
	 * @return the HTTP method
	 */
	public String onHttpMethodCreate(String factor);
	
	/**
	 * Create Http Header
	 * @param factor Action id
	 * @param value request data
	 * @return header entries as {key, value} pairs
	 */
	public Vector<String[]> onHttpHeaderCreate(String factor, String[] value);
}
