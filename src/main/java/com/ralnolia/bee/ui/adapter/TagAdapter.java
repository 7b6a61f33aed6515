/*
 * Adapter for a flow tag list. Items are appended with onlyAddAll, each row is a TextView showing
 * the tag's title and enabled state, and FlowTag asks isSelectedPosition which rows start
 * selected.
 */
package com.ralnolia.bee.ui.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.ralnolia.bee.entry.Tag;
import com.ralnolia.bee.ui.component.FlowTag.OnInitSelectedPosition;

import java.util.ArrayList;
import java.util.List;

/**
 * Tags shown by their title (for example "¥30"); the tag's select flag gives the initial choice.
 */
public class TagAdapter<T> extends BaseAdapter implements OnInitSelectedPosition {

    private final Context mContext;
    private final int resId;
    /**
     * Only grows: onlyAddAll appends and nothing here removes items.
     */
    private final List<T> mDataList = new ArrayList<T>();

    public TagAdapter(Context ctx, int resId) {
        mContext = ctx;
        this.resId = resId;
    }

    @Override
    public int getCount() {
        return mDataList.size();
    }

    @Override
    public Object getItem(int position) {
        return mDataList.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        // A new view is inflated on each call and convertView is ignored. resId's root must be a
        // TextView, or the cast fails.
        TextView view = (TextView) LayoutInflater.from(mContext).inflate(resId, parent, false);
        // Each item must be a Tag, or this cast throws. isSelectedPosition alone accepts other
        // types.
        Tag tag = (Tag) mDataList.get(position);
        view.setText(tag.getTitle());
        view.setEnabled(tag.getEnable());
        return view;
    }

    public void onlyAddAll(List<T> datas) {
        // Appends to the existing items. Calling it twice with the same list shows every tag
        // twice.
        mDataList.addAll(datas);
        notifyDataSetChanged();
    }

    @Override
    public boolean isSelectedPosition(int position) {
        // Non-Tag items count as not selected.
        T t = mDataList.get(position);
        return t instanceof Tag && ((Tag) t).getSelect();
    }
}
