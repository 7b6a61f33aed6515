/*
 * Lays out product cards in two columns for a tag flow view. Each list item must be a Tag whose
 * data is a ProductBean. Cell width is computed once from the width given to the constructor. Each
 * getView call inflates a fresh card and sets its width and margins. It then fills the
 * description, the price and a struck-through original price, and copies the tag's enabled and
 * selected state. onlyAddAll and clearAndAddAll fill the list and notify the view.
 * isSelectedPosition answers the flow view's question about which items start selected.
 */
package com.ralnolia.bee.ui.adapter;

import android.content.Context;
import android.graphics.Paint;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.ralnolia.bee.R;
import com.ralnolia.bee.entry.ProductBean;
import com.ralnolia.bee.entry.Tag;
import com.ralnolia.bee.ui.component.FlowTag.OnInitSelectedPosition;
import com.ralnolia.bee.util.UiUtils;

import java.util.ArrayList;
import java.util.List;

public class CardAdapter<T> extends BaseAdapter implements OnInitSelectedPosition {
    private final Context mContext;

    private int resId;
    private int cellWidth;
    private int cellHeight;

    private final List<T> mDataList;

    public CardAdapter(Context ctx, int resId, float width) {
        mContext = ctx;
        this.resId = resId;

        float margin = ctx.getResources().getDimension(R.dimen.margin8);
        // The cast applies to (width - margin) before halving, so this is integer division, e.g.
        // width 700.0 and margin 16.0 give 684 / 2 = 342.
        cellWidth = (int)(width - margin)/2;

        cellHeight = UiUtils.dip2px(ctx, 34);

        mDataList = new ArrayList<T>();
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
        // convertView is ignored and a new card is inflated on every call, so the margins and the
        // selected state below always start from the layout's defaults.
        View view = LayoutInflater.from(mContext).inflate(this.resId, null);
        View content = view.findViewById(R.id.content);

        // The content view's parent must be a LinearLayout, or this cast fails.
        LinearLayout.LayoutParams layoutParams = (LinearLayout.LayoutParams)content.getLayoutParams();

        layoutParams.width = cellWidth;

        layoutParams.bottomMargin = (int)mContext.getResources().getDimension(R.dimen.margin8);
        // Even positions are the left column and get a right margin that makes the gap between
        // columns, e.g. positions 0 and 2 get it and 1 and 3 do not.
        if ((position%2) == 0) {
            layoutParams.rightMargin = (int)mContext.getResources().getDimension(R.dimen.margin8);
        }

        content.setLayoutParams(layoutParams);

        TextView description = (TextView)view.findViewById(R.id.description);
        TextView price = (TextView)view.findViewById(R.id.price);
        TextView original_price = (TextView)view.findViewById(R.id.original_price);
        // setFlags replaces the paint's flags with strike-through plus anti-aliasing.
        original_price.getPaint().setFlags(Paint.STRIKE_THRU_TEXT_FLAG | Paint.ANTI_ALIAS_FLAG);

        T t = mDataList.get(position);
        // Every element must be a Tag wrapping a ProductBean, or these casts throw.
        Tag tag = (Tag) t;

        ProductBean product = (ProductBean)tag.getData();

        description.setText(product.client_description);
        // Prices are cut to whole numbers, e.g. 19.9 shows "¥19".
        price.setText(String.format("¥%d", (int)product.price));
        original_price.setText(String.format("¥%d", (int)product.original_price));

        view.setEnabled(tag.getEnable());
        // Only true is applied, which is enough because the card was just inflated and starts
        // unselected.
        if(tag.getSelect()) {
            content.setSelected(true);
            view.setSelected(true);
        }

        return view;
    }

    /**
     * 只添加数据
     *
     * @param datas
     */
    public void onlyAddAll(List<T> datas) {
        mDataList.addAll(datas);
        notifyDataSetChanged();
    }

    /**
     * 清除旧数据，添加新数据
     *
     * @param datas
     */
    public void clearAndAddAll(List<T> datas) {
        mDataList.clear();
        onlyAddAll(datas);
    }

    public List<T> getDataList() {
        return mDataList;
    }

    @Override
    public boolean isSelectedPosition(int position) {
        // Unlike getView, this checks the type first and returns false for non-Tag elements
        // instead of throwing.
        T t = mDataList.get(position);
        if (t instanceof Tag) {
            Tag tag = (Tag) t;
            return tag.getSelect();
        }
        return false;
    }
}
