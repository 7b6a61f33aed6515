package com.ralnolia.bee.ui.base;

/**
 * A screen that can leave the app.
 */
public class BaseActivityWithExitApp extends BaseActivity {

	protected void exit() {
		close();
	}
}
