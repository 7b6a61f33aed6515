/*
 * Shows the common-problems screen from its layout, then wires the shared title-bar buttons
 * through initBanner, which needs that layout already set.
 */
package com.ralnolia.bee.ui.activity;

import android.os.Bundle;

import com.ralnolia.bee.R;
import com.ralnolia.bee.ui.base.NavigationActivity;

/**
 * 常见问题界面
 *
 */
public class CommonProblem extends NavigationActivity {

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.common_problem);
		
		initBanner();
	}
}
