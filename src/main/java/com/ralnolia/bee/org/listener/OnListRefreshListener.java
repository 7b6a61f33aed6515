/*
 * Callbacks that a PullRelativeLayout uses to ask for a refresh or for more items.
 */
package com.ralnolia.bee.org.listener;

import com.ralnolia.bee.ui.component.PullRelativeLayout;

public interface OnListRefreshListener {

    void onRefresh(PullRelativeLayout pullRelativeLayout);

    void onLoadMore(PullRelativeLayout pullRelativeLayout);
}
