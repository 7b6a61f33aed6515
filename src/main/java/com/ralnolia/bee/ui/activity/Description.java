/*
 * Shows the description screen from its layout, then wires the shared title-bar buttons through
 * initBanner, which needs that layout already set.
 */
package com.ralnolia.bee.ui.activity;

import android.os.Bundle;

import com.ralnolia.bee.R;
import com.ralnolia.bee.ui.base.NavigationActivity;

/**
 * 说明界面
 *
 */
public class Description extends NavigationActivity {
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.description);
		
		initBanner();
		
	}

}
