package com.ralnolia.bee.ui.component.ptr;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;

import com.ralnolia.bee.ui.component.ptr.internal.EmptyViewMethodAccessor;

/**
 * A ListView that can be pulled down to refresh and up to load more.
 */
public class PullToRefreshListView extends PullToRefreshBase<ListView> implements EmptyViewMethodAccessor {

	public PullToRefreshListView(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	@Override
	protected ListView createRefreshableView(Context context, AttributeSet attrs) {
		ListView list = new ListView(context);
		list.setId(android.R.id.list);
		return list;
	}

	@Override
	protected boolean isReadyForPullStart() {
		return !getRefreshableView().canScrollVertically(-1);
	}

	@Override
	protected boolean isReadyForPullEnd() {
		return !getRefreshableView().canScrollVertically(1);
	}

	/** Puts the view over the list, where the list shows it while it has no rows. */
	@Override
	public void setEmptyView(View emptyView) {
		if (emptyView.getParent() instanceof ViewGroup) {
			((ViewGroup) emptyView.getParent()).removeView(emptyView);
		}
		frame.addView(emptyView);
		setEmptyViewInternal(emptyView);
	}

	@Override
	public void setEmptyViewInternal(View emptyView) {
		getRefreshableView().setEmptyView(emptyView);
	}
}
