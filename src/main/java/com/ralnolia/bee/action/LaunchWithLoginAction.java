/*
 * Actions subclass that sets its own action code and, when started, passes execute the same single
 * "GetAppInfo" step as LaunchAction.
 */
package com.ralnolia.bee.action;

import com.ralnolia.bee.org.tools.Actions;
import com.ralnolia.bee.ui.base.NavigationActivity;

public class LaunchWithLoginAction extends Actions {

	public static final String ACTION_CODE = "LaunchWithLoginAction";

	public LaunchWithLoginAction(NavigationActivity activity) {
		super(activity);
		this.actionCode = ACTION_CODE;
	}

	@Override
	public void start() {
		String[] action1 = new String[] { "GetAppInfo" };
		String[][] actions = new String[][] { action1 };
		execute(actions);
	}
}
