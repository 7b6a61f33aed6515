/*
 * Shows a web page whose title and address come from the intent extras "title" and "url".
 */
package com.ralnolia.bee.ui.activity;

import android.os.Bundle;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.TextView;

import com.ralnolia.bee.R;
import com.ralnolia.bee.ui.base.BaseActivity;

/**
 * 网页：显示 title，加载 url
 */
public class WebPage extends BaseActivity {

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.web_page);
		initBanner();
		CharSequence title = getIntent().getCharSequenceExtra("title");
		((TextView) findViewById(R.id.action_bar_title)).setText(title);
		WebView web = (WebView) findViewById(R.id.web_view);
		// A plain WebViewClient makes links open inside this WebView instead of being handed to a
		// browser.
		web.setWebViewClient(new WebViewClient());
		String url = getIntent().getStringExtra("url");
		// With no url the view stays blank.
		if (url != null) {
			web.loadUrl(url);
		}
	}
}
