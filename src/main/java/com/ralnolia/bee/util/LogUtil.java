/*
 * Forwards to android.util.Log only while the public DEBUG flag is true; a null message is logged
 * as "null".
 */
package com.ralnolia.bee.util;

import android.util.Log;

public class LogUtil {

    public static boolean DEBUG = true;

    public static void d(String tag, String msg) {
        if (DEBUG) {
            Log.d(tag, String.valueOf(msg));
        }
    }

    public static void e(String tag, String msg) {
        if (DEBUG) {
            Log.e(tag, String.valueOf(msg));
        }
    }
}
