/*
 * Setters a pull-to-refresh loading layout provides for its pull, release, refreshing and
 * last-updated labels, its loading drawable and its text typeface.
 */
package com.ralnolia.bee.ui.component.ptr;

import android.graphics.Typeface;
import android.graphics.drawable.Drawable;

public interface ILoadingLayout {

    void setLastUpdatedLabel(CharSequence label);

    void setLoadingDrawable(Drawable drawable);

    void setPullLabel(CharSequence pullLabel);

    void setReleaseLabel(CharSequence releaseLabel);

    void setRefreshingLabel(CharSequence refreshingLabel);

    void setTextTypeface(Typeface tf);
}
