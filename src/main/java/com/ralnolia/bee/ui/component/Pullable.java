/*
 * Lets a view report whether it may currently be pulled up or down.
 */
package com.ralnolia.bee.ui.component;

public interface Pullable {
	boolean canPullUp();

	boolean canPullDown();
}
