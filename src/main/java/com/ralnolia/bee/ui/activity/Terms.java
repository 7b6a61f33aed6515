/*
 * Shows the terms screen: after the layout and title bar are set up, a WebView from that layout
 * loads a bundled HTML page from the app's assets with JavaScript enabled.
 */
package com.ralnolia.bee.ui.activity;

import android.os.Bundle;
import android.webkit.WebView;

import com.ralnolia.bee.R;
import com.ralnolia.bee.ui.base.NavigationActivity;

/**
 * 条款界面
 *
 */
public class Terms extends NavigationActivity {
	
	public WebView terms;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.terms);
		
		initBanner();
		
		// The lookup must follow setContentView, or findViewById finds no view.
		terms = (WebView) findViewById(R.id.terms_view);
		terms.getSettings().setJavaScriptEnabled(true);
		terms.loadUrl("file:///android_asset/terms.html");
		
	}

}
