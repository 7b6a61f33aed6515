/*
 * Actions subclass whose action code is "PatchInfo"; when started, it passes execute a list with
 * one step of the same name.
 */
package com.ralnolia.bee.action;

import com.ralnolia.bee.org.tools.Actions;
import com.ralnolia.bee.ui.base.NavigationActivity;

public class PatchInfoAction extends Actions {
	
	public static final String ACTION_CODE = "PatchInfo";

	public PatchInfoAction(NavigationActivity activity) {
		super(activity);
		this.actionCode = ACTION_CODE;
	}

	@Override
	public void start() {
		String[] action1 = new String[]{"PatchInfo"};
		String[][] actions = new String[][]{action1};
		execute(actions);
	}
}
