/*
 * Stand-in for XRefreshView (not served): a container around one scrolling view, with a header
 * above and a footer below it. Pulling down at the top refreshes, pulling up at the end loads
 * more; the listener is told, and stopRefresh/stopLoadMore end the states.
 */
package com.andview.refreshview;

import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewConfiguration;
import android.widget.LinearLayout;

import com.andview.refreshview.callback.IFooterCallBack;
import com.andview.refreshview.callback.IHeaderCallBack;

/**
 * Lets the app's refresh lists work without the library: a drag released more than four touch
 * slops down starts a refresh, one released as far up starts a load more, and stopRefresh or
 * stopLoadMore hides the header or footer again. The header and footer are only switched between
 * shown and gone, and onStateNormal and onStateReady are never called, unlike XRefreshView, which
 * moves them with the finger and reports those states.
 */
public class XRefreshView extends LinearLayout {

    public interface XRefreshViewListener {
        void onRefresh(boolean isPullDown);

        void onLoadMore(boolean isSilence);

        void onRelease(float direction);
    }

    public static class SimpleXRefreshListener implements XRefreshViewListener {
        @Override
        public void onRefresh(boolean isPullDown) {
        }

        @Override
        public void onLoadMore(boolean isSilence) {
        }

        @Override
        public void onRelease(float direction) {
        }
    }

    private final int pullDistance;
    private View header;
    private View footer;
    private XRefreshViewListener listener;
    private boolean pullRefreshEnable = true;
    private boolean pullLoadEnable;
    private boolean refreshing;
    private boolean loading;
    private long lastRefreshTime = -1;
    private float downY;

    public XRefreshView(Context context, AttributeSet attrs) {
        super(context, attrs);
        setOrientation(VERTICAL);
        pullDistance = ViewConfiguration.get(context).getScaledTouchSlop() * 4;
    }

    private View content() {
        for (int i = 0; i < getChildCount(); i++) {
            View child = getChildAt(i);
            if (child != header && child != footer) {
                return child;
            }
        }
        return null;
    }

    public void setPullRefreshEnable(boolean enable) { pullRefreshEnable = enable; }
    public void setPullLoadEnable(boolean enable) { pullLoadEnable = enable; }
    public void restoreLastRefreshTime(long time) { lastRefreshTime = time; }
    public long getLastRefreshTime() { return lastRefreshTime; }
    public void setXRefreshViewListener(XRefreshViewListener listener) { this.listener = listener; }

    public void setCustomHeaderView(View header) {
        if (this.header != null) {
            removeView(this.header);
        }
        this.header = header;
        header.setVisibility(GONE);
        addView(header, 0);
    }

    public void setCustomFooterView(View footer) {
        if (this.footer != null) {
            removeView(this.footer);
        }
        this.footer = footer;
        footer.setVisibility(GONE);
        addView(footer);
    }

    /** Refreshes as a pull down would. */
    public void startRefresh() {
        if (refreshing || !pullRefreshEnable) {
            return;
        }
        refreshing = true;
        header.setVisibility(VISIBLE);
        ((IHeaderCallBack) header).onStateRefreshing();
        if (listener != null) {
            listener.onRefresh(true);
        }
    }

    /** Loads more as a pull up at the end would. */
    public void startLoadMore() {
        if (loading || !pullLoadEnable) {
            return;
        }
        loading = true;
        footer.setVisibility(VISIBLE);
        ((IFooterCallBack) footer).onStateRefreshing();
        if (listener != null) {
            listener.onLoadMore(false);
        }
    }

    public void stopRefresh() {
        if (refreshing) {
            refreshing = false;
            lastRefreshTime = System.currentTimeMillis();
            ((IHeaderCallBack) header).onStateFinish(true);
            header.setVisibility(GONE);
        }
    }

    public void stopLoadMore() {
        stopLoadMore(false);
    }

    /** @param hideFooter true when there is nothing more to load */
    public void stopLoadMore(boolean hideFooter) {
        if (loading) {
            loading = false;
            ((IFooterCallBack) footer).onStateFinish(hideFooter);
            footer.setVisibility(GONE);
        }
    }

    @Override
    public boolean onInterceptTouchEvent(MotionEvent event) {
        View content = content();
        if (event.getAction() == MotionEvent.ACTION_DOWN) {
            downY = event.getY();
        } else if (event.getAction() == MotionEvent.ACTION_MOVE && content != null) {
            float dy = event.getY() - downY;
            return (dy > pullDistance && !content.canScrollVertically(-1))
                    || (dy < -pullDistance && !content.canScrollVertically(1));
        }
        return false;
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        if (event.getAction() == MotionEvent.ACTION_UP) {
            float dy = event.getY() - downY;
            if (listener != null) {
                listener.onRelease(dy);
            }
            if (dy > pullDistance) {
                startRefresh();
            } else if (dy < -pullDistance) {
                startLoadMore();
            }
        }
        return true;
    }
}
