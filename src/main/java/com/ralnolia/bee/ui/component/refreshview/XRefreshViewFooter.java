/*
 * A text-only footer driven by the refresh library's footer callbacks: it starts with the pull-up
 * prompt, shows the loading text while refreshing, and shows the no-more text on completion or
 * when a finish asks to hide the footer.
 */
package com.ralnolia.bee.ui.component.refreshview;

import android.content.Context;
import android.view.Gravity;
import android.widget.TextView;

import com.andview.refreshview.callback.IFooterCallBack;

/**
 * The load-more label of the agent lists.
 */
public class XRefreshViewFooter extends TextView implements IFooterCallBack {

	public XRefreshViewFooter(Context context) {
		super(context);
		setGravity(Gravity.CENTER);
		setPadding(0, 16, 0, 16);
		setText("上拉加载更多");
	}

	@Override
	public void onStateRefreshing() {
		setText("正在加载…");
	}

	@Override
	public void onStateFinish(boolean hideFooter) {
		setText(hideFooter ? "没有更多了" : "上拉加载更多");
	}

	@Override
	public void onStateComplete() {
		setText("没有更多了");
	}
}
