/*
 * Gives a fresh file path for a camera photo in the app's external cache.
 */
package com.ralnolia.bee.org.tools;

import com.ralnolia.bee.ApplicationGate;

import java.io.File;

public class PhotoTools {

	/**
	 * 拍照保存的文件路径
	 */
	public static String getPath() {
		File dir = new File(ApplicationGate.getApplication().getExternalCacheDir(), "photo");
		// Makes sure the photo folder exists. The image file itself is not created here, only
		// named.
		dir.mkdirs();
		// The name is the current time in milliseconds, so two calls in the same millisecond give
		// the same path.
		return new File(dir, System.currentTimeMillis() + ".jpg").getAbsolutePath();
	}
}
