/*
 * Actions subclass that sets its action code and, when started, passes execute a list with one
 * step, "Profile".
 */
package com.ralnolia.bee.action;

import com.ralnolia.bee.org.tools.Actions;
import com.ralnolia.bee.ui.base.NavigationActivity;

public class ProfileAction extends Actions {
	
	public static final String ACTION_CODE = "ProfileAction";

	public ProfileAction(NavigationActivity activity) {
		super(activity);
		this.actionCode = ACTION_CODE;
	}

	@Override
	public void start() {
		String[] action1 = new String[]{"Profile"};
		String[][] actions = new String[][]{action1};
		execute(actions);
	}
}
