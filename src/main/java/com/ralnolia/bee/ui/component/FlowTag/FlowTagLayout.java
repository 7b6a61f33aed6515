/*
 * Rebuilds its children from the adapter whenever an adapter is set or reports a change, and wires
 * each child's click to tap with that child's position. onMeasure and onLayout share one wrapping
 * rule: children go left to right, and a child that would pass the inner width starts a new row
 * unless it is first in its row. Selected positions live in selected, which reload and
 * clearAllOption empty. The click listener hears every tap in any mode.
 */
package com.ralnolia.bee.ui.component.FlowTag;

import android.content.Context;
import android.database.DataSetObserver;
import android.util.AttributeSet;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListAdapter;

import java.util.ArrayList;
import java.util.List;

/**
 * Lays its adapter's views out in rows that wrap. In single mode a tap selects that tag only and
 * tells the listener; the adapter gives the initial selection.
 */
public class FlowTagLayout extends ViewGroup {

	/** 0: tags are not selected; 1: one tag at a time. */
	public static final int FLOW_TAG_CHECKED_NONE = 0;
	public static final int FLOW_TAG_CHECKED_SINGLE = 1;

	private ListAdapter adapter;
	/**
	 * The mode is read in reload and tap, so setting it after setAdapter leaves the adapter's
	 * initial selection unapplied until the next data change.
	 */
	private int checkedMode = FLOW_TAG_CHECKED_NONE;
	private final List<Integer> selected = new ArrayList<Integer>();
	private OnTagSelectListener selectListener;
	private OnTagClickListener clickListener;

	private final DataSetObserver observer = new DataSetObserver() {
		@Override
		public void onChanged() {
			reload();
		}
	};

	public FlowTagLayout(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	public void setTagCheckedMode(int mode) {
		this.checkedMode = mode;
	}

	public void setOnTagSelectListener(OnTagSelectListener listener) {
		this.selectListener = listener;
	}

	public void setOnTagClickListener(OnTagClickListener listener) {
		this.clickListener = listener;
	}

	public void setAdapter(ListAdapter adapter) {
		if (this.adapter != null) {
			this.adapter.unregisterDataSetObserver(observer);
		}
		this.adapter = adapter;
		adapter.registerDataSetObserver(observer);
		reload();
	}

	/** Unselects every tag. */
	public void clearAllOption() {
		// Only the selection state is cleared; the select listener is not told.
		selected.clear();
		for (int i = 0; i < getChildCount(); i++) {
			getChildAt(i).setSelected(false);
		}
	}

	private void reload() {
		removeAllViews();
		selected.clear();
		for (int i = 0; i < adapter.getCount(); i++) {
			final int position = i;
			// convertView is always null, so each reload creates every item view afresh.
			final View child = adapter.getView(i, null, this);
			addView(child);
			// An initial selection needs an adapter that implements OnInitSelectedPosition and a
			// mode other than none. Several positions can be selected this way, even in single
			// mode.
			if (adapter instanceof OnInitSelectedPosition && ((OnInitSelectedPosition) adapter).isSelectedPosition(i)
					&& checkedMode != FLOW_TAG_CHECKED_NONE) {
				selected.add(i);
				child.setSelected(true);
			}
			child.setOnClickListener(new OnClickListener() {
				@Override
				public void onClick(View v) {
					// position is a per-iteration final copy of i, so each child reports its own
					// index.
					tap(child, position);
				}
			});
		}
	}

	private void tap(View child, int position) {
		if (clickListener != null) {
			// The click listener runs first, before the mode and enabled checks.
			clickListener.onItemClick(this, child, position);
		}
		// A tap in none mode, or on a disabled child, never changes the selection.
		if (checkedMode != FLOW_TAG_CHECKED_SINGLE || !child.isEnabled()) {
			return;
		}
		// Clearing and then adding leaves exactly one selected position after a tap, even when the
		// tapped tag was already selected.
		clearAllOption();
		selected.add(position);
		child.setSelected(true);
		if (selectListener != null) {
			// The listener gets a copy, so a list it keeps is not changed by later taps.
			selectListener.onItemSelect(this, new ArrayList<Integer>(selected));
		}
	}

	@Override
	protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
		// If the spec's size is 0, the test below puts every child on its own row.
		int maxWidth = MeasureSpec.getSize(widthMeasureSpec) - getPaddingLeft() - getPaddingRight();
		int x = 0, rowHeight = 0, height = 0, widest = 0;
		for (int i = 0; i < getChildCount(); i++) {
			View child = getChildAt(i);
			measureChildWithMargins(child, widthMeasureSpec, 0, heightMeasureSpec, 0);
			MarginLayoutParams lp = (MarginLayoutParams) child.getLayoutParams();
			int w = child.getMeasuredWidth() + lp.leftMargin + lp.rightMargin;
			int h = child.getMeasuredHeight() + lp.topMargin + lp.bottomMargin;
			// The x > 0 check keeps an over-wide child alone on its row instead of adding an empty
			// row. For example, with maxWidth 300 and widths 120, 120 and 100, the third gives 240
			// + 100 = 340 > 300, so it starts row two at x 0.
			if (x + w > maxWidth && x > 0) {
				height += rowHeight;
				x = 0;
				rowHeight = 0;
			}
			x += w;
			// widest tracks the longest row, so a wrap-content width is that of the widest row
			// rather than the whole spec.
			widest = Math.max(widest, x);
			rowHeight = Math.max(rowHeight, h);
		}
		// The last row's height is added after the loop, since a wrap only adds the height of the
		// row it leaves.
		height += rowHeight;
		setMeasuredDimension(resolveSize(widest + getPaddingLeft() + getPaddingRight(), widthMeasureSpec),
				resolveSize(height + getPaddingTop() + getPaddingBottom(), heightMeasureSpec));
	}

	@Override
	protected void onLayout(boolean changed, int l, int t, int r, int b) {
		// Uses the same wrap test as onMeasure, but with the width taken from the given bounds.
		int maxWidth = r - l - getPaddingLeft() - getPaddingRight();
		int x = 0, y = 0, rowHeight = 0;
		for (int i = 0; i < getChildCount(); i++) {
			View child = getChildAt(i);
			MarginLayoutParams lp = (MarginLayoutParams) child.getLayoutParams();
			int w = child.getMeasuredWidth() + lp.leftMargin + lp.rightMargin;
			int h = child.getMeasuredHeight() + lp.topMargin + lp.bottomMargin;
			if (x + w > maxWidth && x > 0) {
				y += rowHeight;
				x = 0;
				rowHeight = 0;
			}
			// The margins count in w for advancing x, but the child itself starts after its left
			// margin.
			int left = getPaddingLeft() + x + lp.leftMargin;
			int top = getPaddingTop() + y + lp.topMargin;
			child.layout(left, top, left + child.getMeasuredWidth(), top + child.getMeasuredHeight());
			x += w;
			rowHeight = Math.max(rowHeight, h);
		}
	}

	@Override
	public LayoutParams generateLayoutParams(AttributeSet attrs) {
		// These overrides give children MarginLayoutParams, which onMeasure and onLayout cast to
		// without checking.
		return new MarginLayoutParams(getContext(), attrs);
	}

	@Override
	protected LayoutParams generateDefaultLayoutParams() {
		return new MarginLayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
	}

	@Override
	protected LayoutParams generateLayoutParams(LayoutParams p) {
		return new MarginLayoutParams(p);
	}

	@Override
	protected boolean checkLayoutParams(LayoutParams p) {
		return p instanceof MarginLayoutParams;
	}
}
