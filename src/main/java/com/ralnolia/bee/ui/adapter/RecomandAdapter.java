/*
 * Adapter for a list of position results. Each row shows the entity's address, and the list is
 * swapped in whole by setPositionEntities.
 */
package com.ralnolia.bee.ui.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.ralnolia.bee.R;

import java.util.ArrayList;
import java.util.List;

/**
 * Search results: mode 0 POIs (shown by address), mode 1 suggestions (shown by key).
 */
public class RecomandAdapter extends BaseAdapter {

    private final Context context;
    /**
     * Starts empty, so the list can be shown before any results arrive.
     */
    private List<PositionEntity> entities = new ArrayList<PositionEntity>();
    private int mode;

    public RecomandAdapter(Context context) {
        this.context = context;
    }

    public int getMode() {
        return mode;
    }

    public void setMode(int mode) {
        this.mode = mode;
    }

    public void setPositionEntities(List<PositionEntity> entities) {
        // A null list becomes an empty one. Otherwise the caller's list itself is kept, not
        // copied, so changes made to it later show after the next notify.
        this.entities = entities == null ? new ArrayList<PositionEntity>() : entities;
        notifyDataSetChanged();
    }

    @Override
    public int getCount() {
        return entities.size();
    }

    @Override
    public Object getItem(int position) {
        return entities.get(position);
    }

    @Override
    public long getItemId(int position) {
        // The position doubles as the id, so ids are not stable when the list is replaced.
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        if (convertView == null) {
            // A recycled row is reused, and only its address text is reset below.
            convertView = LayoutInflater.from(context).inflate(R.layout.item_recomand, parent, false);
        }
        ((TextView) convertView.findViewById(R.id.address)).setText(entities.get(position).address);
        return convertView;
    }
}
