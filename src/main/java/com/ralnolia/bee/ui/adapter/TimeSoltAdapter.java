/*
 * Edits the time slots of a charge mode in a RecyclerView. Each row shows start and end times, an
 * initial price and an initial mileage with grey unit labels, plus a delete button. Taps on any of
 * these five views are passed, with the row position, to one OnClickListener. The adapter never
 * changes the slots itself. The caller updates the list and calls reloadData to redraw.
 */
package com.ralnolia.bee.ui.adapter;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.text.Html;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageButton;
import android.widget.TextView;

import com.ralnolia.bee.R;
import com.ralnolia.bee.entry.ChargeMode;

import java.util.ArrayList;

public class TimeSoltAdapter extends RecyclerView.Adapter {
    Context context;
    ArrayList<ChargeMode.TimeSolt> timeArray;

    public TimeSoltAdapter(Context context){
        this.context = context;
    }

    public TimeSoltAdapter(Context context, ArrayList timeArray){
        this.context = context;
        this.timeArray = timeArray;
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        // create a new view
        View v = LayoutInflater.from(parent.getContext())
                .inflate(R.layout.item_time_solt, parent, false);

        VH vh = new VH(v);
        return vh;
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, final int position) {
        VH vh = (VH) holder;
        ChargeMode.TimeSolt item = timeArray.get(position);

        vh.begin.setText(item.getStart_time());
        vh.end.setText(item.getEnd_time());

        // Concatenating with "" turns the value into its string form, which is then followed by
        // the grey unit label.
        setHtml(vh.price, "" + item.getInitiate_price(), context.getString(R.string.text_unit_price));
        setHtml(vh.km, "" + item.getInitiate_mileage(), context.getString(R.string.text_unit_distance));

        // Positions are fixed when a row is bound. reloadData rebinds every row, so after the
        // caller removes a slot the positions match the list again.
        vh.begin.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if(onClickListener != null) {
                    onClickListener.onClickBeginTime(position);
                }
            }
        });

        vh.end.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if(onClickListener != null) {
                    onClickListener.onClickEndTime(position);
                }
            }
        });

        vh.price.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if(onClickListener != null) {
                    onClickListener.onClickPrice(position);
                }
            }
        });

        vh.km.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if(onClickListener != null) {
                    onClickListener.onClickKM(position);
                }
            }
        });

        vh.delete.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if(onClickListener != null) {
                    onClickListener.onClickDelete(position);
                }
            }
        });
    }

    /**
     * The label is wrapped in a font tag with color #767171 and parsed by Html.fromHtml, so the
     * value keeps the default color and the label turns grey. Neither string is escaped, so any
     * markup in them is parsed too.
     */
    private void setHtml(TextView tv, String value, String label){
        String text = value + "<font color='#767171'>" + label +"</font>";
        tv.setText(Html.fromHtml(text));
    }

    @Override
    public int getItemCount() {
        return timeArray != null ? timeArray.size() : 0;
    }

    /**
     * Each callback receives the position of the row whose view was tapped.
     */
    public interface OnClickListener {
        public void onClickBeginTime(int position);
        public void onClickEndTime(int position);
        public void onClickPrice(int position);
        public void onClickKM(int position);
        public void onClickDelete(int position);
    }

    private OnClickListener onClickListener;

    public void setOnClickListener(OnClickListener onClickListener) {
        this.onClickListener = onClickListener;
    }

    /**
     * The raw list must hold ChargeMode.TimeSolt elements. It is stored by reference and every row
     * is rebound.
     */
    public void reloadData(ArrayList timeArray){
        this.timeArray = timeArray;
        notifyDataSetChanged();
    }
    public class VH extends RecyclerView.ViewHolder{
        public final TextView begin;
        public final TextView end;
        public final TextView price;
        public final TextView km;
        public final ImageButton delete;

        public VH(View v) {
            super(v);

            begin = (TextView) v.findViewById(R.id.begin);
            end = (TextView) v.findViewById(R.id.end);
            price = (TextView) v.findViewById(R.id.price);
            km = (TextView) v.findViewById(R.id.km);
            delete = (ImageButton) v.findViewById(R.id.delete);
        }
    }
}
