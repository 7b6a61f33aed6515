package com.ralnolia.bee.ui.component.swipelayout.interfaces;

/**
 * Each adapter position can supply its own swipe layout resource id.
 */
public interface SwipeAdapterInterface {
	/**
	 * return the resource id which will be the swipelayout,* the view layout
	 * which use Swipelayout should override this method.
	 */
	int getSwipeLayoutResourceId(int position);
}
