/*
 * Lets a list row be swiped sideways: the last child is moved left by the first child's width to
 * uncover it, and moved back to cover it. Interception claims only a horizontal move beyond the
 * touch slop, so plain taps still reach the children. When this view handles the touches itself, a
 * GestureDetector turns taps and long presses into the parent AdapterView's item click and long
 * click. Opening a row notifies the SwipeListener.
 */
package com.ralnolia.bee.ui.component.swipelayout;

import android.content.Context;
import android.util.AttributeSet;
import android.view.GestureDetector;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewConfiguration;
import android.widget.AdapterView;
import android.widget.FrameLayout;

/**
 * A row whose top (last) child slides left to reveal the view under it (the first child). Taps
 * and long-presses on it go on to the list that holds it, as its item click and long-click.
 */
public class SwipeLayout extends FrameLayout {

	public interface SwipeListener {
		void onOpen(SwipeLayout layout);
	}

	private final int touchSlop;
	private float downX;
	private boolean open;
	private SwipeListener listener;
	private final GestureDetector gestures;

	public SwipeLayout(Context context, AttributeSet attrs) {
		super(context, attrs);
		touchSlop = ViewConfiguration.get(context).getScaledTouchSlop();
		gestures = new GestureDetector(context, new GestureDetector.SimpleOnGestureListener() {
			@Override
			public boolean onSingleTapUp(MotionEvent e) {
				// Treats the direct parent as the AdapterView that shows this row and takes the
				// row's position from it.
				AdapterView<?> list = (AdapterView<?>) getParent();
				int position = list.getPositionForView(SwipeLayout.this);
				return list.performItemClick(SwipeLayout.this, position, list.getItemIdAtPosition(position));
			}

			@Override
			public void onLongPress(MotionEvent e) {
				AdapterView<?> list = (AdapterView<?>) getParent();
				int position = list.getPositionForView(SwipeLayout.this);
				if (list.getOnItemLongClickListener() != null) {
					list.getOnItemLongClickListener().onItemLongClick(list, SwipeLayout.this, position, list.getItemIdAtPosition(position));
				}
			}
		});
	}

	public void setSwipeListener(SwipeListener listener) {
		this.listener = listener;
	}

	private View surface() {
		return getChildAt(getChildCount() - 1);
	}

	public boolean isOpen() {
		return open;
	}

	public void open() {
		open = true;
		// The distance is the first child's current width, so that child must already be laid out;
		// with a width of 120 px the surface moves to -120.
		surface().setTranslationX(-getChildAt(0).getWidth());
		if (listener != null) {
			listener.onOpen(this);
		}
	}

	public void close() {
		open = false;
		surface().setTranslationX(0);
	}

	@Override
	public boolean onInterceptTouchEvent(MotionEvent event) {
		if (event.getAction() == MotionEvent.ACTION_DOWN) {
			downX = event.getX();
			// The down is never claimed, so the children can still receive taps.
			return false;
		}
		return event.getAction() == MotionEvent.ACTION_MOVE && Math.abs(event.getX() - downX) > touchSlop;
	}

	@Override
	public boolean onTouchEvent(MotionEvent event) {
		gestures.onTouchEvent(event);
		if (event.getAction() == MotionEvent.ACTION_DOWN) {
			downX = event.getX();
		} else if (event.getAction() == MotionEvent.ACTION_UP) {
			float dx = event.getX() - downX;
			// A release more than the slop to the left opens the row and one more than the slop to
			// the right closes it; anything within the slop keeps the current state.
			if (dx < -touchSlop) {
				open();
			} else if (dx > touchSlop) {
				close();
			}
		}
		return true;
	}
}
