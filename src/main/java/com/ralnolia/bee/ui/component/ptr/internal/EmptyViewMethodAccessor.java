package com.ralnolia.bee.ui.component.ptr.internal;

import android.view.View;

/**
 * Offers two ways to attach an empty view: a direct pass-through to AdapterView, and a variant
 * that uses internal visibility handling.
 */
public interface EmptyViewMethodAccessor {

    /**
     * Calls the {@link android.widget.AdapterView#setEmptyView(android.view.View)} method of AdapterView.
     *
     * @param emptyView - The empty view to set to the AdapterView
     */
    public void setEmptyView(View emptyView);

    /**
     * Calls the {@link android.widget.AdapterView#setEmptyView(android.view.View)} method of AdapterView but uses
     * internal visibility handling.
     *
     * @param emptyView - The empty view to set to the AdapterView
     */
    public void setEmptyViewInternal(View emptyView);

}
