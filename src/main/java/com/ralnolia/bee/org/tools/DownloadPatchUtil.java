/*
 * Downloads a URL's body into a folder under external storage, writing a timestamp-named temporary
 * file first and renaming it to the target name only after the whole body is copied. A failed
 * download therefore never creates the target name that patchIsExist checks. Any exception is
 * printed and swallowed, so the caller gets no result.
 */
package com.ralnolia.bee.org.tools;

import android.os.Environment;

import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.URL;
import java.net.URLConnection;

/**
 * 下载补丁程序包工具类
 */
public class DownloadPatchUtil {

	/**
	 * Folder under the external storage root, shared by both methods.
	 */
	static String folder = "AntPatch";

	public static boolean patchIsExist(String fileName) {
		String SDCard = Environment.getExternalStorageDirectory() + "";
		String pathName = SDCard + "/" + folder + "/" + fileName;// 文件存储路径
		File file = new File(pathName);
		return file.exists();
	}

	/**
	 * 下载补丁程序包
	 * 
	 * @param urlStr
	 * @param fileName
	 */
	public void downloadPatch(String urlStr, String fileName) {
		// Millisecond timestamp keeps temporary names of separate downloads apart.
		String tmpFileName = System.currentTimeMillis() + ".apatch";
		try {
			String SDCard = Environment.getExternalStorageDirectory() + "";
			String folderPathName = SDCard + "/" + folder;// 文件存储路径
			File path = new File(folderPathName);
			// mkdir creates only the last level and just returns false if it already exists.
			path.mkdir();
			String tmpPathName = SDCard + "/" + folder + "/" + tmpFileName;// 文件存储路径
			File tmpFile = new File(tmpPathName);
			if (tmpFile.exists()) {
				tmpFile.delete();
			}
			URL url = new URL(urlStr);
			URLConnection con = url.openConnection();// 打开连接

			// May be -1 when the server sends no length; it is only printed, never used to stop
			// the copy.
			int contentLength = con.getContentLength();
			System.out.println("长度 :" + contentLength);
			InputStream is = con.getInputStream();
			byte[] bs = new byte[1024];// 1K的数据缓冲
			int len;
			OutputStream os = new FileOutputStream(tmpPathName);// 文件输出流
			while ((len = is.read(bs)) != -1) {
				os.write(bs, 0, len);
			}
			os.close();
			is.close();

			String pathName = SDCard + "/" + folder + "/" + fileName;// 文件存储路径
			new File(tmpPathName).renameTo(new File(pathName));
			System.out.println("downloadPatch success");
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

}
