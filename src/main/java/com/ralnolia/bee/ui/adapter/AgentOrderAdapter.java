/*
 * Shows agent wallet records in a RecyclerView, one row per record, with a date, a number, the
 * recharge amount and the added amount. The list comes from the constructor or from reloadData,
 * which swaps it in and redraws every row. getItemCount reports zero while no list has been set.
 * Rows paid through "apple_pay" show a fixed notice in the income field instead of the amount.
 */
package com.ralnolia.bee.ui.adapter;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.ralnolia.bee.R;
import com.ralnolia.bee.entry.AgentWalletRecordBean;
import com.ralnolia.bee.util.Utils;

import java.util.ArrayList;

public class AgentOrderAdapter extends RecyclerView.Adapter {
    Context context;
    ArrayList<AgentWalletRecordBean> dataArray;

    public AgentOrderAdapter(Context context){
        this.context = context;
    }

    public AgentOrderAdapter(Context context, ArrayList<AgentWalletRecordBean> records){
        this.context = context;
        this.dataArray = records;
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        // create a new view
        View v = LayoutInflater.from(parent.getContext())
                .inflate(R.layout.item_agent_order, parent, false);

        VH vh = new VH(v);
        return vh;
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, final int position) {
        VH vh = (VH) holder;
        AgentWalletRecordBean bean = dataArray.get(position);

        String format = "yyyy-MM-dd";
        // The creation time is shown as year, month and day only, using the "yyyy-MM-dd" pattern.
        String date = Utils.dateFormat(bean.create_time, format);
        vh.date.setText(date);

        // The city number and user number are joined with no separator, e.g. cityno "021" and
        // userno "88" show "02188".
        vh.num.setText(String.format("%s%s", bean.cityno, bean.userno));
        // Amounts are shown with two decimals, e.g. 12.5 shows "12.50".
        vh.money.setText(String.format("%.2f", bean.recharge_amount));
        vh.income.setText(String.format("%.2f", bean.add_amount));

        // This overwrites the income text set just above, so the notice replaces the amount for
        // these rows. pay_source must be non-null here because equals is called on it.
        if(bean.pay_source.equals("apple_pay")) {
            vh.income.setText("苹果充值,不支持返现");
        }
    }

    @Override
    public int getItemCount() {
        return dataArray != null ? dataArray.size() : 0;
    }

    /**
     * Stores the given list reference as is, with no copy, and rebinds all rows.
     */
    public void reloadData(ArrayList records){
        this.dataArray = records;
        notifyDataSetChanged();
    }

    public class VH extends RecyclerView.ViewHolder{
        public final TextView date;
        public final TextView num;
        public final TextView money;
        public final TextView income;

        public VH(View v) {
            super(v);

            date = (TextView) v.findViewById(R.id.date);
            num = (TextView) v.findViewById(R.id.num);
            money = (TextView) v.findViewById(R.id.money);
            income = (TextView) v.findViewById(R.id.income);
        }
    }

}
