package com.ralnolia.bee.org.httpconnection;

/**
 * Singleton that builds HttpMessages through a HttpMessageHandleListener and hands them to worker
 * threads.
 */
public class HttpConnectionController {

	/** Max work thread */
	public final static int MAX_HTTP_CONNECTION_THREAD = 1;

	/** Max time out while connecting */
	public final static int HTTP_CONNECT_TIME_OUT = 40000;
	
	/** Read data time out */
	public final static int HTTP_CONNECT_READ_TIME_OUT = 40000;
	
	/** Http response {Succeed} */
	public final static int VM_HTTP_SUCCEED = 200;
	
	/** Http response {Failed}*/
	public final static int VM_HTTP_FAILURE_SERVER_DECLINE = -1;

	/** Http response {Failed} - data read failure exception*/
	public final static int VM_HTTP_FAILURE_READ_EXCEPTION = -2;

	/** Http response {Failed} - callback resolve data exception*/
	public final static int VM_HTTP_FAILURE_RESOLVE_EXCEPTION = -3;

	/** Http issue {NetIssue} */
	public final static int VM_HTTP_ISSUE_NO_CONNECTION = -4;	
	
	/** Http issue {URL WrongIssue} */
	public final static int VM_HTTP_ISSUE_INVALID_URL = -5;
	
	/** Http issue {Time out} */
	public final static int VM_HTTP_ISSUE_TIME_OUT = -6;	
	
	/** Http issue {Unknown error} */
	public final static int VM_HTTP_ISSUE_UNKNOW_ERROR = -7;	

	/**
	 * Content types chosen by onHttpContentTypeCreate; JSON and XML get a UTF-8 string callback,
	 * stream gets bytes.
	 */
	public final static int VM_READTYPE_CONTENT_JSON = 0;

	public final static int VM_READTYPE_CONTENT_XML = 1;
	
	public final static int VM_READTYPE_STREAM_DATA = 2;
	
	/** Method POST */
	public final static String VM_HTTP_METHOD_POST = "POST";
	
	/** Method GET */
	public final static String VM_HTTP_METHOD_GET = "GET";	
	
	/** Method PUT, such as update operation */
	public final static String VM_HTTP_METHOD_PUT = "PUT";
	
	/** Method DELETE, such as delete operation */
	public final static String VM_HTTP_METHOD_DELETE = "DELETE";
	
	/**
	 * Byte count of the current upload or download, shared by all threads.
	 */
	public static int FILE_ACTION_SIZE = 0;
	
	/**
	 * One slot per worker thread; getQueue fills the slots lazily.
	 */
	private HttpConnection[] con; 
	private static HttpConnectionController instance;
	
	/**
	 * Http connection handler, to response the requests from UIComponents
	 */
	private HttpConnectionController() {
		if(con == null)
			con = new HttpConnection[MAX_HTTP_CONNECTION_THREAD];
	}
	
	/** Get the singleton instance */
	public static HttpConnectionController getInstance() {
		if(instance == null) instance = new HttpConnectionController();
		return instance;
	}
	
	/** Destroy this instance */
	public void close() {
		if(con != null) {
			for(int i=0 ; i<con.length ; i++) {
				if(con[i] != null)
					con[i].close();
				con[i] = null;
			}
		}
		con = null;
		// Clearing instance lets the next getInstance build a fresh controller with new threads.
		instance = null;
	}
	
	/**
	 * Add one connection to HTTP Handler
	 * @param func action the request is built for
	 * @param value need to get the URL according with the value
	 * @param listener builds the request parts
	 * @param conListener handle response
	 */
	public void addHttpMessage2Queue(String func, String[] value, HttpMessageHandleListener listener, HttpConnectionListener conListener) {
		// The listener is queried for each part with the same func and value, so it must not be
		// null.
		HttpMessage message = new HttpMessage();
		message.setId(func);
		message.setContent_type(listener.onHttpContentTypeCreate(func));
		message.setUrl(listener.onHttpURLCreate(func, value));
		message.setBody(listener.onHttpBodyCreate(func, value));
		message.setFile(listener.onHttpFileCreate(func, value));
		message.setSavePath(listener.onHttpSavePathCreate(func, value));
		message.setMethod(listener.onHttpMethodCreate(func));
		message.setHeader(listener.onHttpHeaderCreate(func, value));
		message.setListener(conListener);
		con[getQueue()].addHttpMessage(message);
	}

	/** Pick the first idle connection, creating it if needed */
	private int getQueue() {
		// With one slot this always returns 0, creating the worker thread on first use.
		int queue = 0;
		int minQueue = 100;
		for(int i=0 ; i<con.length ; i++) {
			if(con[i] != null && con[i].isWorking()) {
				if(minQueue < con[i].getQueueSize()) {
					queue = i;
					minQueue = con[i].getQueueSize();
				}
			} else {
				if(con[i] == null)
					con[i] = new HttpConnection();
				queue = i;
				break;
			}
		}
		return queue;
	}

}
