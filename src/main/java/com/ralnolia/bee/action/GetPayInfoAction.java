/*
 * Actions subclass that sets its action code and, when started, passes execute a list with one
 * step, "GetPayInfo".
 */
package com.ralnolia.bee.action;

import com.ralnolia.bee.org.tools.Actions;
import com.ralnolia.bee.ui.base.NavigationActivity;

public class GetPayInfoAction extends Actions {

	public static final String ACTION_CODE = "GetPayInfoAction";

	public GetPayInfoAction(NavigationActivity activity) {
		super(activity);
		this.actionCode = ACTION_CODE;
	}

	@Override
	public void start() {
		String[] action1 = new String[] { "GetPayInfo" };
		String[][] actions = new String[][] { action1 };
		execute(actions);
	}
}
