/*
 * Callback receiving the layout and the list of selected integer positions.
 */
package com.ralnolia.bee.ui.component.FlowTag;

import java.util.List;

public interface OnTagSelectListener {
    void onItemSelect(FlowTagLayout parent, List<Integer> selectedList);
}
