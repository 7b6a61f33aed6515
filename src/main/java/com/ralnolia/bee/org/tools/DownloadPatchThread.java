/*
 * Downloads one patch file on its own thread. The same fileName serves as both the remote path and
 * the local name passed to DownloadPatchUtil.
 */
package com.ralnolia.bee.org.tools;

/**
 * 下载补丁程序包线程
 */
public class DownloadPatchThread extends Thread {
	private String fileName;

	public DownloadPatchThread(String fileName) {
		this.fileName = fileName;
	}

	@Override
	public void run() {
		DownloadPatchUtil downloadPatchUtil = new DownloadPatchUtil();
		// Runs on this thread, so network work stays off the caller's thread. The thread must be
		// started with start(), not run().
		downloadPatchUtil.downloadPatch("http://app.patch-host.example/" + fileName, fileName);
	}

}
