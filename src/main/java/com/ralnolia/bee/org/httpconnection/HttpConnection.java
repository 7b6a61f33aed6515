/*
 * Runs a worker thread that starts itself on construction and checks a queue of HttpMessage
 * objects every 800 ms, handling the head message one at a time. For each message,
 * getURLConnection opens the request, sends a POST body or file, and leaves the response code and
 * input stream in fields. run then reads that stream into memory or into a save file, calls
 * closeConnection, and hands the result to the message's listener. The isWorking flag and the
 * static FILE_ACTION_SIZE counter let other code see whether a request is in progress and how many
 * bytes have been moved.
 */
package com.ralnolia.bee.org.httpconnection;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.SocketException;
import java.net.SocketTimeoutException;
import java.net.URL;
import java.net.UnknownHostException;
import java.util.Vector;

public class HttpConnection extends Thread {
	/**
	 * 10 KB (10240 bytes) chunk used by both the download and upload copy loops.
	 */
	public static final int MAX_BUFFER = 1024 * 10;
	/**
	 * 1 MB (1048576 bytes) chunk length passed to setChunkedStreamingMode on every request.
	 */
	public static final int UPLOAD_MAX_BYTES = 1024 * 1024;
	
	private boolean isWorking;
	/**
	 * Raw HTTP status code set by getURLConnection and passed to the listener as the first
	 * callback argument.
	 */
	private int response;
	private HttpURLConnection connection = null;
	private InputStream instream = null;
	/**
	 * Pending messages, head first; once close() sets this to null, addHttpMessage drops new
	 * messages and getQueueSize reports 0.
	 */
	private volatile Vector<HttpMessage> queue = new Vector<HttpMessage>();
	private volatile boolean run = true;
	
	/**
	 * Http Connection Object, only do Http Connection send and recieve message
	 */
	public HttpConnection() {
		// The thread starts inside the constructor, so polling begins as soon as the object
		// exists.
		start();
	}
	
	/** Destroy this instance */
	public void close() {
		if(queue != null)
			queue.removeAllElements();
		queue = null;
		// Clearing run ends the loop once the current pass and its sleep finish.
		run = false;
		isWorking = false;
		closeConnection();
	}
	
	/** Add one Message to HttpConnection queue */
	public void addHttpMessage(HttpMessage msg) {
		if(queue == null || msg == null)return;
		queue.add(msg);
	}
	
	/** Get the number of queued messages */
	public int getQueueSize() {
		if(queue == null)return 0;
		return queue.size();
	}
	
	/** Get the HttpConnection work status */
	public boolean isWorking() {
		return isWorking;
	}
	
	@Override
	public void run() {
		while(run) {
			// close() may drop the queue at any time, so each pass works on the one it read
			Vector<HttpMessage> queue = this.queue;
			// A null queue means close() has run, so the loop exits even before it sees run set to
			// false.
			if(queue == null) break;
			if(queue.size() > 0) {
				//1. Start working
				isWorking = true;
				// The head is only read here and removed after the callback, so getQueueSize still
				// counts the message in progress.
				HttpMessage msg = queue.elementAt(0);
				int status = getURLConnection(msg);
				byte[] buf = new byte[MAX_BUFFER];
				ByteArrayOutputStream output = new ByteArrayOutputStream();
				
				//2. Read the data when get value from server
				if(status == HttpConnectionController.VM_HTTP_SUCCEED || status == HttpConnectionController.VM_HTTP_FAILURE_SERVER_DECLINE) {
					File file = null;
					FileOutputStream outstream = null;
					try {
						// Shared static progress counter, reset for each download and raised by
						// every chunk read.
						HttpConnectionController.FILE_ACTION_SIZE = 0;
						if(msg.savePath != null) {
							file = new File(msg.savePath);
							// An existing file is deleted, and FileOutputStream then creates it
							// again empty; a missing file is created first.
							if(file.exists()) file.delete();
							else file.createNewFile();
							outstream = new FileOutputStream(file);
						}
						while(true) {
							int size = instream.read(buf);
							if(size == -1)break;
							HttpConnectionController.FILE_ACTION_SIZE += size;
							if(file != null) outstream.write(buf, 0, size);
							else output.write(buf, 0, size);
						}
						if(outstream != null) {
							outstream.close();
						}
						if(file != null) {
							// With a save path the body goes to disk, so the listener receives the
							// file's path bytes instead of the content.
							output.write(file.getPath().getBytes());
						}
					} catch (Exception e) {
						// Any read or file error replaces the status, but bytes already collected
						// are still delivered.
						status = HttpConnectionController.VM_HTTP_FAILURE_READ_EXCEPTION;
					}
				}
				
				//3. Close connect
				closeConnection();
				
				//4. Handle the response
				boolean isHandleByUI = true;
				
				// content_type selects the callback: JSON and XML decode the buffer as UTF-8 text,
				// STREAM_DATA passes raw bytes, and any other value gets no callback.
				if(msg.listener != null) {
					if(msg.content_type == HttpConnectionController.VM_READTYPE_CONTENT_JSON ||
							msg.content_type == HttpConnectionController.VM_READTYPE_CONTENT_XML) {
						try {
							isHandleByUI = msg.listener.onHttpConnectCallBack(response, status, msg.id, 
									new String(output.toByteArray(), "UTF-8"));
						} catch (Exception e) {}
					} else if(msg.content_type == HttpConnectionController.VM_READTYPE_STREAM_DATA) {
						try {
							isHandleByUI = msg.listener.onHttpConnectCallBack(response, status, msg.id, 
									output.toByteArray());
						} catch (Exception e) {}
					}
				}
				
				//5. Release Message
				msg.close();
				// The size check avoids an exception when close() has emptied the queue during the
				// callback.
				if(queue.size() > 0) queue.removeElementAt(0);
				
				try {
					output.close();
				} catch (Exception e) {}
				
				isWorking = false;
			}
			try {
				// Every pass sleeps 800 ms, so messages sent back to back start at least 800 ms
				// apart.
				Thread.sleep(800);
			} catch (InterruptedException e) {
			}
		}
	}
	
	/** Create Http Connection */
	private int getURLConnection(HttpMessage msg) {
		
		int status;
		try {
			//Create Connection address
			URL url = new URL(msg.url);
			// Stored in a field so that closeConnection, which run also calls, can disconnect it
			// later.
			connection = (HttpURLConnection)url.openConnection();
			if(msg.method != null) 
				connection.setRequestMethod(msg.method);
			connection.setConnectTimeout(HttpConnectionController.HTTP_CONNECT_TIME_OUT);
			connection.setReadTimeout(HttpConnectionController.HTTP_CONNECT_READ_TIME_OUT);
			connection.setChunkedStreamingMode(UPLOAD_MAX_BYTES);
			
			//Set Http Header
			if(msg.header != null) {
				for(int i=0 ; i<msg.header.size(); i++) {
					String[] v = msg.header.elementAt(i);
					// Each header entry is a {name, value} pair and must have at least two
					// elements.
					connection.setRequestProperty(v[0], v[1]);
				}
			}
			
			//Set Http Body or File with POST method
			if(msg.method == HttpConnectionController.VM_HTTP_METHOD_POST) {
				// A body takes priority, and the file is sent only when the body is null.
				if(msg.body != null) {
					OutputStream out = connection.getOutputStream();
					out.write(msg.body.getBytes("UTF-8"));
					out.flush();
					out.close();
				} else if(msg.file != null) {
					HttpConnectionController.FILE_ACTION_SIZE = 0;
					File file = new File(msg.file);
					if(file.exists()) {
						try {
							FileInputStream instream = new FileInputStream(file);
							OutputStream outstream = connection.getOutputStream();
							byte[] buf = new byte[MAX_BUFFER];
							while(true) {
								int size = instream.read(buf);
								if(size == -1) break;
								HttpConnectionController.FILE_ACTION_SIZE += size;
								outstream.write(buf, 0, size);
							}
							outstream.flush();
							outstream.close();
							instream.close();
						} catch (Exception e) {}
					}
				}
			}
			
			connection.connect();
			response = connection.getResponseCode();
			// Only a 200 response opens the input stream; every other code becomes
			// VM_HTTP_ISSUE_UNKNOW_ERROR while response keeps the raw code.
			if(response == HttpConnectionController.VM_HTTP_SUCCEED) {
				instream = connection.getInputStream();
				status = HttpConnectionController.VM_HTTP_SUCCEED;
			} else status = HttpConnectionController.VM_HTTP_ISSUE_UNKNOW_ERROR;
		} catch (SocketTimeoutException e) {
			status = HttpConnectionController.VM_HTTP_ISSUE_TIME_OUT;
		} catch (UnknownHostException e) {
			status = HttpConnectionController.VM_HTTP_ISSUE_INVALID_URL;
		} catch (SocketException e) {
			status = HttpConnectionController.VM_HTTP_ISSUE_NO_CONNECTION;
		} catch (Exception e) {
			status = HttpConnectionController.VM_HTTP_ISSUE_UNKNOW_ERROR;
		}
		return status;
	}
	
	/** Release the current stream and connection */
	private void closeConnection() {
		// Both fields are set to null even if closing fails, so the next message always starts
		// with no old stream or connection.
		try {
			if(instream != null)
				instream.close();
		} catch (Exception e) {}
		instream = null;
		try {
			if(connection != null)
				connection.disconnect();
		} catch (Exception e) {}
		connection = null;
	}
}
