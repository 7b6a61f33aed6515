/*
 * Lists charge modes in a RecyclerView, each row showing a name with edit and select buttons.
 * Button taps are passed, with the row position, to a single OnClickListener. The adapter never
 * changes the data itself. The list comes from the constructor or from reloadData, which redraws
 * all rows.
 */
package com.ralnolia.bee.ui.adapter;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.TextView;

import com.ralnolia.bee.R;
import com.ralnolia.bee.entry.ChargeMode;

import java.util.List;

public class ChargeModeAdapter extends RecyclerView.Adapter {
    Context context;
    List<ChargeMode> array;

    public ChargeModeAdapter(Context context){
        this.context = context;
    }

    public ChargeModeAdapter(Context context, List modes){
        this.context = context;
        this.array = modes;
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        // create a new view
        View v = LayoutInflater.from(parent.getContext())
                .inflate(R.layout.item_charge_mode, parent, false);

        VH vh = new VH(v);
        return vh;
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, final int position) {
        VH vh = (VH) holder;
        ChargeMode item = array.get(position);

        // A null entry binds nothing, so a recycled row keeps the name and listeners from its
        // previous item.
        if(item != null) {
            vh.name.setText(item.getName());

            // The position is fixed when the row is bound. onClickListener is read only at click
            // time, so a listener set after binding still receives the tap.
            vh.edit.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if(onClickListener != null) {
                        onClickListener.onClickEdit(position);
                    }
                }
            });

            vh.select.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if(onClickListener != null) {
                        onClickListener.onClickSelect(position);
                    }
                }
            });
        }
    }

    @Override
    public int getItemCount() {
        return array != null ? array.size() : 0;
    }

    /**
     * Receives the row position of the tapped edit or select button.
     */
    public interface OnClickListener {
        public void onClickEdit(int position);
        public void onClickSelect(int position);
    }

    private OnClickListener onClickListener;

    public void setOnClickListener(OnClickListener onClickListener) {
        this.onClickListener = onClickListener;
    }

    /**
     * The raw list must hold ChargeMode elements, since onBindViewHolder reads them as ChargeMode.
     */
    public void reloadData(List modes){
        this.array = modes;
        notifyDataSetChanged();
    }
    public class VH extends RecyclerView.ViewHolder{
        public final TextView name;
        public final Button edit;
        public final Button select;

        public VH(View v) {
            super(v);

            name = (TextView) v.findViewById(R.id.name);
            edit = (Button)v.findViewById(R.id.edit);
            select = (Button)v.findViewById(R.id.select);
        }
    }
}
