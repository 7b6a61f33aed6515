/*
 * Asks whether the tag at one int position counts as selected.
 */
package com.ralnolia.bee.ui.component.FlowTag;

public interface OnInitSelectedPosition {
    boolean isSelectedPosition(int position);
}
