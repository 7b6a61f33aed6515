/*
 * Shows past orders in a swipe list. Each row shows the order number, a time with an insurance
 * flag, and either an unfinished-order notice or the wait time and mileage. Tapping a row's delete
 * area opens a confirm dialog, calls DeleteOrderApi, and removes the row when the result code is
 * 0. The base swipe adapter creates rows through generateView and fills them through fillValues,
 * using R.id.swipe as the swipe layout. The list is held by reference: setValues swaps it without
 * redrawing, while addData and delete change it and redraw.
 */
package com.ralnolia.bee.ui.adapter;

import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.ralnolia.bee.R;
import com.ralnolia.bee.api.BeeApiCallBack;
import com.ralnolia.bee.api.DeleteOrderApi;
import com.ralnolia.bee.entry.HistoryBean;
import com.ralnolia.bee.org.listener.OnDialogListener;
import com.ralnolia.bee.ui.base.BaseActivity;
import com.ralnolia.bee.ui.component.MessageDialog;
import com.ralnolia.bee.ui.component.swipelayout.adapters.BaseSwipeAdapter;

import java.util.ArrayList;

public class HistoryListAdapter extends BaseSwipeAdapter {
    private ArrayList<HistoryBean> values;
    private BaseActivity context;

    public HistoryListAdapter(ArrayList<HistoryBean> values, BaseActivity context) {
        super();
        this.values = values;
        this.context = context;

    }

    @Override
    public int getCount() {
        if (values == null) {
            return 0;
        } else {
            return values.size();
        }
    }

    @Override
    public Object getItem(int position) {
        if (values == null) {
            return null;
        }

        return values.get(position);
    }

    @Override
    public long getItemId(int position) {
        // Every row reports id 0, so ids do not tell rows apart.
        return 0;
    }

    @Override
    public int getSwipeLayoutResourceId(int position) {

        return R.id.swipe;
    }

    @Override
    public View generateView(int position, ViewGroup parent) {
        // With a null parent, the layout_ attributes on the item layout's root are not applied.
        return LayoutInflater.from(parent.getContext()).inflate(R.layout.history_list_item, null);
    }

    @Override
    public void fillValues(int position, View convertView) {
        // Every text and the delete listener are set again on each fill, so a reused row always
        // shows the current bean.
        final HistoryBean bean = values.get(position);
        TextView order = (TextView)convertView.findViewById(R.id.history_list_order);
        order.setText(bean.orderNumber);

        TextView time = (TextView)convertView.findViewById(R.id.history_list_time);

        String btime;
        // An empty startTime marks an order that never started, and its creation time is shown
        // instead. The same test below picks the description.
        if(TextUtils.isEmpty(bean.startTime)) {
            btime = bean.createTime;
        } else {
            btime = bean.startTime;
        }

        if(bean.isUseInsurance) {
            // The insurance flag is appended as "是" (yes) or "否" (no).
            time.setText(btime + " 使用保险：是");
        } else {
            time.setText(btime + " 使用保险：否");
        }


        TextView description = (TextView)convertView.findViewById(R.id.history_list_description);

        if(TextUtils.isEmpty(bean.startTime)) {
            description.setText(R.string.text_unfinish_order);
            description.setTextColor(context.getResources().getColor(R.color.label_orange));
        } else {
            // Builds the wait-time label, the waitTime value with "分钟" (minutes), then the mileage
            // label, the mileage and "公里" (kilometres).
            description.setText(context.getString(R.string.text_wait_time) + bean.waitTime + "分钟 "
                    + context.getString(R.string.text_total_mileage)+bean.mileage+"公里");
            description.setTextColor(context.getResources().getColor(R.color.label_gray));
        }

        LinearLayout delete_ll = (LinearLayout)convertView.findViewById(R.id.item_delete);

        // bean is final, so the delete flow acts on the order bound in this fill.
        delete_ll.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The dialog buttons are cancel, then confirm.
                String[] btns = new String[]{context.getString(R.string.button_cancel), context.getString(R.string.button_confirm)};
                StringBuffer sb = new StringBuffer();
                sb.append(context.getString(R.string.dialog_text_delete_order));
                // "1000" is the tag that the callback below checks. Both must stay equal.
                final MessageDialog dialog = new MessageDialog(context, "1000", MessageDialog.STYLE_HORIZONTAL_2, null, sb.toString(), btns);
                dialog.setOnDialogListener(new OnDialogListener() {
                    @Override
                    public void onDialogClick(String tag, int position, String value) {
                        if (tag.equals("1000")) {
                            // Only position 2 starts the delete. Any other position does nothing
                            // here.
                            if (position == 2) {
                                DeleteOrderApi.deleteOrder(bean.orderNumber, new BeeApiCallBack() {
                                    @Override
                                    public void onSuccess(int code, String msg, Object data) {
                                        // The row is removed only when code is 0. Other success
                                        // results leave the list unchanged.
                                        if (code == 0) {
                                            // delete removes the bean by equality and redraws,
                                            // then the base class's closeAllItems runs.
                                            delete(bean);
                                            closeAllItems();
                                        }
                                    }

                                    @Override
                                    public void onFailed(int code, String msg, Object data) {
                                        // context is declared as BaseActivity, so the instanceof
                                        // test only adds a null check.
                                        if (context != null && context instanceof BaseActivity) {
                                            context.showNetFailDialog(code, msg);
                                        }
                                    }
                                });
                            }
                        }
                    }
                });
                dialog.show();
            }
        });
        // The row carries its bean as the view tag, so callers can read the order back from the
        // view.
        convertView.setTag(bean);
    }

    /**
     * The list is not redrawn here, so call refresh afterwards.
     */
    public void setValues(ArrayList<HistoryBean> values) {
        this.values = values;
    }

    /**
     * Appends into the current list, which must be non-null. That list is the same object passed
     * in through the constructor or setValues.
     */
    public void addData(ArrayList<HistoryBean> values) {
        this.values.addAll(values);
        this.refresh();
    }

    public void refresh() {
        this.notifyDataSetChanged();
    }

    /**
     * remove(Object) drops the first element equal to order, and does nothing if none matches.
     */
    public void delete(HistoryBean order) {
        values.remove(order);
        this.refresh();
    }
}
