/*
 * Wraps a scrollable view built by the subclass in a vertical layout: a hidden top label, a frame
 * holding the view, and a hidden bottom label. onInterceptTouchEvent records where each gesture
 * starts and takes over a vertical drag once it passes the pull distance, if the mode and the
 * view's scroll position allow that direction. onTouchEvent then decides on release whether to
 * refresh from the start or the end. A refresh shows the matching label and calls the listener,
 * and no further pull works until onRefreshComplete hides the labels again.
 */
package com.ralnolia.bee.ui.component.ptr;

import android.content.Context;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewConfiguration;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.TextView;

/**
 * A refreshable view with a loading label above and below it. Pulling down at the top asks the
 * listener to refresh, pulling up at the end asks it for more, as the mode allows.
 */
public abstract class PullToRefreshBase<T extends View> extends LinearLayout {

	public enum Mode {
		DISABLED, PULL_FROM_START, PULL_FROM_END, BOTH
	}

	public interface OnRefreshListener2<V extends View> {
		void onPullDownToRefresh(PullToRefreshBase<V> refreshView);

		void onPullUpToRefresh(PullToRefreshBase<V> refreshView);
	}

	private final T refreshableView;
	protected final FrameLayout frame;
	private final TextView header;
	private final TextView footer;
	/**
	 * Four touch slops, in pixels; a shorter drag in either direction never refreshes. For
	 * example, a slop of 8 px gives 32 px.
	 */
	private final int pullDistance;
	private Mode mode = Mode.PULL_FROM_START;
	private OnRefreshListener2<T> listener;
	private float downY;
	/**
	 * Set by refresh and cleared only by onRefreshComplete; while it is set, drags are not taken
	 * and releases trigger nothing.
	 */
	private boolean refreshing;

	public PullToRefreshBase(Context context, AttributeSet attrs) {
		super(context, attrs);
		setOrientation(VERTICAL);
		pullDistance = ViewConfiguration.get(context).getScaledTouchSlop() * 4;
		header = label(context);
		footer = label(context);
		refreshableView = createRefreshableView(context, attrs);
		frame = new FrameLayout(context);
		frame.addView(refreshableView, new FrameLayout.LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));
		addView(header);
		// Height 0 with weight 1 lets the frame fill whatever the labels leave, so showing a label
		// shrinks the view rather than making the layout taller.
		addView(frame, new LayoutParams(LayoutParams.MATCH_PARENT, 0, 1));
		addView(footer);
	}

	private static TextView label(Context context) {
		TextView label = new TextView(context);
		label.setGravity(Gravity.CENTER);
		label.setText("加载中…");
		label.setVisibility(GONE);
		return label;
	}

	protected abstract T createRefreshableView(Context context, AttributeSet attrs);

	/** Whether the view shows its first item at the top. */
	protected abstract boolean isReadyForPullStart();

	/** Whether the view shows its last item at the bottom. */
	protected abstract boolean isReadyForPullEnd();

	public T getRefreshableView() {
		return refreshableView;
	}

	public void setMode(Mode mode) {
		this.mode = mode;
	}

	public void setOnRefreshListener(OnRefreshListener2<T> listener) {
		this.listener = listener;
	}

	/** Shows the top label and, when asked to, refreshes as a pull down would. */
	public void setRefreshing(boolean doScroll) {
		// A refresh already in progress is left alone, so the listener is not called a second
		// time.
		if (!refreshing) {
			refresh(true);
		}
	}

	public void onRefreshComplete() {
		refreshing = false;
		header.setVisibility(GONE);
		footer.setVisibility(GONE);
	}

	private void refresh(boolean fromStart) {
		refreshing = true;
		(fromStart ? header : footer).setVisibility(VISIBLE);
		if (listener != null) {
			if (fromStart) {
				listener.onPullDownToRefresh(this);
			} else {
				listener.onPullUpToRefresh(this);
			}
		}
	}

	@Override
	public boolean onInterceptTouchEvent(MotionEvent event) {
		if (event.getAction() == MotionEvent.ACTION_DOWN) {
			downY = event.getY();
		} else if (event.getAction() == MotionEvent.ACTION_MOVE && !refreshing) {
			float dy = event.getY() - downY;
			// Returning true sends the rest of the gesture, including the release, to
			// onTouchEvent.
			return (dy > pullDistance && canPullStart()) || (dy < -pullDistance && canPullEnd());
		}
		return false;
	}

	@Override
	public boolean onTouchEvent(MotionEvent event) {
		if (event.getAction() == MotionEvent.ACTION_UP && !refreshing) {
			float dy = event.getY() - downY;
			if (dy > pullDistance && canPullStart()) {
				refresh(true);
			} else if (dy < -pullDistance && canPullEnd()) {
				refresh(false);
			}
		}
		// Always claims the events so that the release reaches this method.
		return true;
	}

	private boolean canPullStart() {
		return (mode == Mode.PULL_FROM_START || mode == Mode.BOTH) && isReadyForPullStart();
	}

	private boolean canPullEnd() {
		return (mode == Mode.PULL_FROM_END || mode == Mode.BOTH) && isReadyForPullEnd();
	}
}
