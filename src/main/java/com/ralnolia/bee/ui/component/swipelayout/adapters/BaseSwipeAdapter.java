/*
 * A base for list adapters whose rows contain a SwipeLayout. Subclasses build a row and fill it,
 * and getView wires each newly built row into a shared set. In Single mode, opening any row closes
 * every other open row in that set, and closeAllItems closes them all.
 */
package com.ralnolia.bee.ui.component.swipelayout.adapters;

import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;

import com.ralnolia.bee.ui.component.swipelayout.SwipeLayout;
import com.ralnolia.bee.ui.component.swipelayout.interfaces.SwipeAdapterInterface;
import com.ralnolia.bee.ui.component.swipelayout.util.Attributes;

import java.util.HashSet;
import java.util.Set;

/**
 * An adapter of swipeable rows: it makes and fills the rows, and in Single mode keeps at most one
 * of them open.
 */
public abstract class BaseSwipeAdapter extends BaseAdapter implements SwipeAdapterInterface {

    /**
     * Every SwipeLayout created by getView; rows are only added and never removed, so recycled
     * rows stay in the set.
     */
    private final Set<SwipeLayout> layouts = new HashSet<SwipeLayout>();
    private Attributes.Mode mode = Attributes.Mode.Single;

    public abstract View generateView(int position, ViewGroup parent);

    public abstract void fillValues(int position, View convertView);

    @Override
    public final View getView(int position, View convertView, ViewGroup parent) {
        // Only fresh rows are built and wired; a recycled row keeps the listener it got when it
        // was created.
        if (convertView == null) {
            convertView = generateView(position, parent);
            SwipeLayout swipe = (SwipeLayout) convertView.findViewById(getSwipeLayoutResourceId(position));
            if (swipe != null) {
                layouts.add(swipe);
                swipe.setSwipeListener(new SwipeLayout.SwipeListener() {
                    @Override
                    public void onOpen(SwipeLayout opened) {
                        // The mode is read at the moment a row opens, so setMode also affects rows
                        // that already exist.
                        if (mode == Attributes.Mode.Single) {
                            for (SwipeLayout other : layouts) {
                                if (other != opened && other.isOpen()) {
                                    other.close();
                                }
                            }
                        }
                    }
                });
            }
        }
        fillValues(position, convertView);
        return convertView;
    }

    public void setMode(Attributes.Mode mode) {
        this.mode = mode;
    }

    public void closeAllItems() {
        for (SwipeLayout layout : layouts) {
            layout.close();
        }
    }
}
