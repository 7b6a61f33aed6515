/*
 * Callback receiving the layout, the clicked child view and its position.
 */
package com.ralnolia.bee.ui.component.FlowTag;

import android.view.View;

public interface OnTagClickListener {
    void onItemClick(FlowTagLayout parent, View view, int position);
}
