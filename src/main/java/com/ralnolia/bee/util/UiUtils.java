/*
 * Converts dp to pixels by the screen density, rounding to the nearest pixel; 3 dp at density 1.5
 * gives 4.5 + 0.5, which is 5 px.
 */
package com.ralnolia.bee.util;

import android.content.Context;

public class UiUtils {

    public static int dip2px(Context context, float dp) {
        final float scale = context.getResources().getDisplayMetrics().density;
        return (int) (dp * scale + 0.5f);
    }
}
