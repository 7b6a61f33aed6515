/*
 * Stores the chosen mileage-adjustment mode id in its own SharedPreferences file and answers
 * whether screen or Bluetooth adjustment is on. getModes supplies the four selectable options,
 * whose ids are the same values that useScreen and useBluetooth test.
 */
package com.ralnolia.bee.org.tools;

import android.content.Context;
import android.content.SharedPreferences;

import com.ralnolia.bee.ApplicationGate;
import com.ralnolia.bee.entry.Tag;

import java.util.ArrayList;

public class AdjustDistanceTools {

	/**
	 * Used both as the suffix of the preferences file name and as the key of the one entry inside
	 * it.
	 */
	private static final String KEY = "adjust-distance-setting";

	public static SharedPreferences getUserPreferencesStore() {
		return ApplicationGate.getApplication().getSharedPreferences(
				Globals.SharedPreferences + KEY, Context.MODE_PRIVATE);
	}
	
	public static void setCurrentItem(String id) {
		getUserPreferencesStore().edit().putString(KEY, id).commit();
	}
	
	
	public static String getCurrentItem() {
		// Defaults to "1", so screen adjustment is on until another mode is chosen.
		return getUserPreferencesStore().getString(KEY, "1");
	}
	
	
	//1屏幕
	//2蓝牙
	//3蓝牙与屏幕
	//4关闭
	public static boolean useScreen() {
		String id = getCurrentItem();
		return id.equals("1") || id.equals("3");
	}
	
	public static boolean useBluetooth() {
		String id = getCurrentItem();
		return id.equals("2") || id.equals("3");
	}
	
	public static ArrayList<Tag> getModes() {
		ArrayList<Tag> list = new ArrayList<Tag>();
		// These ids must stay in step with the ids checked in useScreen and useBluetooth; titles
		// carry HTML font-colour markup for display.
		list.add(new Tag("1", "开启<font color='#ffc000'>屏幕</font>里程校对", "选择屏幕里程校对时，蓝牙里程校对功能关闭", false));
		list.add(new Tag("2", "开启<font color='#5b9bd5'>蓝牙</font>里程校对", "选择蓝牙里程校对时，屏幕里程校对功能关闭", false));
		list.add(new Tag("3", "开启<font color='#5b9bd5'>蓝牙</font>与<font color='#ffc000'>屏幕</font>里程校对", "选择“蓝牙”与“屏幕”里程校对时，可同时使用蓝牙耳机或在订单页面滑动屏幕进行里程校对", false));
		list.add(new Tag("4", "关闭里程校对", "关闭里程校对功能后，开单时校对功能失效", false));
		
		return list;

	}
}
