/*
 * Reads this app's own package info to get its version code and name, with fallbacks when the
 * lookup fails.
 */
package com.ralnolia.bee.org.tools;

import android.content.Context;
import android.content.pm.PackageInfo;

public class AppInfoTools {

	private static PackageInfo getPackageInfo(Context context) {
		try {
			// Flags 0 asks for the basic package info only.
			return context.getPackageManager().getPackageInfo(context.getPackageName(), 0);
		} catch (Exception e) {
			// Any failure gives null, and the getters then return 0 or an empty string instead of
			// throwing.
			return null;
		}
	}

	public static int getAppVersionCode(Context context) {
		PackageInfo info = getPackageInfo(context);
		return info == null ? 0 : info.versionCode;
	}

	public static String getAppVersionName(Context context) {
		PackageInfo info = getPackageInfo(context);
		return info == null ? "" : info.versionName;
	}
}
