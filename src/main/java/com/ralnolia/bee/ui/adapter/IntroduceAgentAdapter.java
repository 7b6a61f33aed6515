/*
 * Shows products as a single-choice list in a RecyclerView, with each row's description and a
 * checked or unchecked icon. selectIndex starts at 0. Tapping a row makes it the selected index,
 * redraws all rows, then tells the listener. getCurrentProduct returns the product at the selected
 * index.
 */
package com.ralnolia.bee.ui.adapter;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.ralnolia.bee.R;
import com.ralnolia.bee.entry.ProductBean;

import java.util.List;

public class IntroduceAgentAdapter extends RecyclerView.Adapter {
    Context context;

    List<ProductBean> dataArray;
    /**
     * Starting at 0 makes the first product selected before any tap. reloadData does not reset it.
     */
    private int selectIndex = 0;

    public IntroduceAgentAdapter(Context context) {
        this.context = context;
    }

    public IntroduceAgentAdapter(Context context, List<ProductBean> products) {
        this.context = context;
        this.dataArray = products;
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        // create a new view
        View v = LayoutInflater.from(parent.getContext())
                .inflate(R.layout.item_introduce_agent, parent, false);

        VH vh = new VH(v);
        return vh;
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, final int position) {
        VH vh = (VH) holder;
        ProductBean bean = dataArray.get(position);
        // The row text is the product's description.
        vh.price.setText(bean.description);

        if (selectIndex == position) {
            vh.img_check.setImageResource(R.mipmap.check2);
        } else {
            vh.img_check.setImageResource(R.mipmap.uncheck2);
        }

        holder.itemView.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                // setSelectIndex redraws every row, so the old and new rows swap icons before the
                // listener receives the same position.
                setSelectIndex(position);
                if (listener != null) {
                    listener.onClick(position);
                }
            }
        });
    }

    @Override
    public int getItemCount() {
        return dataArray != null ? dataArray.size() : 0;
    }

    public void reloadData(List<ProductBean> dataArray) {
        this.dataArray = dataArray;
        notifyDataSetChanged();
    }

    public int getSelectIndex() {
        return selectIndex;
    }

    /**
     * The index is stored with no range check and all rows are redrawn.
     */
    public void setSelectIndex(int selectIndex) {
        this.selectIndex = selectIndex;
        notifyDataSetChanged();
    }

    public class VH extends RecyclerView.ViewHolder {
        public final TextView price;
        public final ImageView img_check;

        public VH(View v) {
            super(v);
            price = (TextView) v.findViewById(R.id.price);
            img_check = (ImageView) v.findViewById(R.id.img_check);
        }
    }

    private OnItemClickListener listener;

    public interface OnItemClickListener {
        public void onClick(int position);
    }

    public void setOnItemClickListener(OnItemClickListener listener) {
        this.listener = listener;
    }

    /**
     * Returns null while the list is null or empty. Otherwise it reads the list at selectIndex.
     */
    public ProductBean getCurrentProduct() {
        if (dataArray != null && dataArray.size() > 0) {
            return dataArray.get(selectIndex);
        }

        return null;
    }
}
