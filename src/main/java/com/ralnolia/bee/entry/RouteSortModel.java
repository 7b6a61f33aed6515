/*
 * Pairs a display name with a route preference value and maps that value to one of two Android
 * drawable resources, chosen by whether the item is shown as selected. getPreferIconId is the only
 * logic, and both fields are public and set by the constructor.
 */
package com.ralnolia.bee.entry;

import com.ralnolia.bee.R;

public class RouteSortModel {

    public String mItemName = null;
    public int mPreferValue = 0;

    public RouteSortModel(String itemName, int preferValue) {
        mItemName = itemName;
        mPreferValue = preferValue;
    }

    /**
     * Matches the value exactly, so each case picks one icon pair and bSelect chooses its selected
     * or normal variant. Every branch assigns, so 0 is never returned. Combined values do not
     * match: 12 (4 plus 8) falls to the default icons.
     */
    public int getPreferIconId(boolean bSelect) {
        int drawableId = 0;
        // mPreferValue holds a route preference flag
        switch (mPreferValue) {
            case 4:
                if (bSelect) {
                    drawableId = R.drawable.nsdk_drawable_route_sort_nohighway_selected;
                } else {
                    drawableId = R.drawable.nsdk_drawable_route_sort_nohighway_normal;
                }
                break;
            // 8 and 1024 share one icon pair; for example, 1024 with bSelect false returns the
            // notoll normal drawable.
            case 8:
            case 1024:
                if (bSelect) {
                    drawableId = R.drawable.nsdk_drawable_route_sort_notoll_selected;
                } else {
                    drawableId = R.drawable.nsdk_drawable_route_sort_notoll_normal;
                }
                break;
            case 16:
                if (bSelect) {
                    drawableId = R.drawable.nsdk_drawable_route_sort_avoid_traffic_jam_selected;
                } else {
                    drawableId = R.drawable.nsdk_drawable_route_sort_avoid_traffic_jam_normal;

                }
                break;
            case 128:
                if (bSelect) {
                    drawableId = R.drawable.nsdk_drawable_route_sort_distance_first_selected;
                } else {
                    drawableId = R.drawable.nsdk_drawable_route_sort_distance_first_normal;
                }
                break;
            case 256:
                if (bSelect) {
                    drawableId = R.drawable.nsdk_drawable_route_sort_time_first_selected;
                } else {
                    drawableId = R.drawable.nsdk_drawable_route_sort_time_first_normal;
                }
                break;
            case 512:
                if (bSelect) {
                    drawableId = R.drawable.nsdk_drawable_route_sort_road_first_selected;
                } else {
                    drawableId = R.drawable.nsdk_drawable_route_sort_road_first_normal;
                }
                break;
            // Any other value, including 0, uses the default icon pair.
            default:
                if (bSelect) {
                    drawableId = R.drawable.nsdk_drawable_route_sort_default_selected;
                } else {
                    drawableId = R.drawable.nsdk_drawable_route_sort_default_normal;
                }
                break;
        }
        return drawableId;
    }
}
