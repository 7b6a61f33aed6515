/*
 * ListView adapter for messages, showing each message's category, time, title and a read or unread
 * label. Label text and category color depend on isRead. A recycled row is reused when one is
 * passed in. setValues swaps the list without redrawing, and refresh redraws.
 */
package com.ralnolia.bee.ui.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.ralnolia.bee.R;
import com.ralnolia.bee.entry.MessageBean;

import java.util.ArrayList;

public class MessageListAdapter extends BaseAdapter {
    private Context context;
    private ArrayList<MessageBean> values;
    private final int MESSAGE_CATEGORY = 2;
    private final int MESSAGE_TITLE = 3;
    private final int MESSAGE_TIME = 5;
    private final int MESSAGE_IS_READ = 6;

    public MessageListAdapter(ArrayList<MessageBean> values, Context context) {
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
        // Every row reports id 0.
        return 0;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        View row = null;
        // A row is inflated only when no recycled one is given. Every field is set below, so a
        // reused row shows none of its old content.
        if (convertView == null) {
            row = LayoutInflater.from(parent.getContext()).inflate(R.layout.message_list_item, null);
        } else {
            row = convertView;
        }


        MessageBean bean = values.get(position);
        TextView category = (TextView) row.findViewById(R.id.message_list_category);
        category.setText(bean.category);
        TextView time = (TextView) row.findViewById(R.id.message_list_time);
        time.setText(bean.time);
        TextView title = (TextView) row.findViewById(R.id.message_list_title);
        title.setText(bean.title);
        TextView read = (TextView) row.findViewById(R.id.message_list_is_read);
        // Any non-zero value takes the read branch. Both branches set every color, so a reused row
        // never keeps the other state's colors. Only the category color and the label text
        // actually differ.
        if (bean.isRead == 0) {//0:未读 1:已读
            category.setTextColor(context.getResources().getColor(R.color.label_orange));
            title.setTextColor(context.getResources().getColor(R.color.label_gray));
            read.setTextColor(context.getResources().getColor(R.color.label_white));
            read.setText(context.getString(R.string.text_unread_message));
        } else {
            category.setTextColor(context.getResources().getColor(R.color.label_gray));
            title.setTextColor(context.getResources().getColor(R.color.label_gray));
            read.setTextColor(context.getResources().getColor(R.color.label_white));
            read.setText(context.getString(R.string.text_read_message));
        }
        return row;
    }

    /**
     * The list is not redrawn here, so call refresh afterwards.
     */
    public void setValues(ArrayList<MessageBean> values) {
        this.values = values;
    }

    public void refresh() {
        this.notifyDataSetChanged();
    }
}
