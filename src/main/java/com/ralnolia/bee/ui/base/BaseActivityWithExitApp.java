package com.ralnolia.bee.ui.base;

import android.content.Intent;

import com.ralnolia.bee.service.LocationService;

/**
 * A screen that can leave the app.
 */
public class BaseActivityWithExitApp extends BaseActivity {

	/**
	 * 退出：关闭所有界面，停止定位服务
	 */
	protected void exit() {
		stopService(new Intent(this, LocationService.class));
		close();
	}
}
