/*
 * Opens the system dialer with a number filled in. It does not place the call.
 */
package com.ralnolia.bee.org.tools;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;

public class PhoneTools {

	/**
	 * 打开拨号界面；可用 application context 调用
	 */
	public static void dial(Context context, String number) {
		Intent intent = new Intent(Intent.ACTION_DIAL, Uri.parse("tel:" + number));
		// Starting an activity from a non-activity context needs FLAG_ACTIVITY_NEW_TASK. That is
		// why the application context works here.
		intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
		context.startActivity(intent);
	}
}
