/*
 * A text-only header driven by the refresh library's header callbacks, with one fixed text for
 * each state: the pull prompt, the release prompt, refreshing, and a finish text chosen by
 * success.
 */
package com.ralnolia.bee.ui.component.refreshview;

import android.content.Context;
import android.view.Gravity;
import android.widget.TextView;

import com.andview.refreshview.callback.IHeaderCallBack;

/**
 * The pull-down label of the agent lists.
 */
public class XRefreshViewHeader extends TextView implements IHeaderCallBack {

	public XRefreshViewHeader(Context context) {
		super(context);
		setGravity(Gravity.CENTER);
		setPadding(0, 16, 0, 16);
		// Sets the first text through the normal-state callback, so the header starts out matching
		// that state.
		onStateNormal();
	}

	@Override
	public void onStateNormal() {
		setText("下拉刷新");
	}

	@Override
	public void onStateReady() {
		setText("松开刷新");
	}

	@Override
	public void onStateRefreshing() {
		setText("正在刷新…");
	}

	@Override
	public void onStateFinish(boolean success) {
		setText(success ? "刷新完成" : "刷新失败");
	}
}
