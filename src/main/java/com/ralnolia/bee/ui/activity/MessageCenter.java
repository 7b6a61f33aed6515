/*
 * Shows the user's messages in a list that is fetched again on every resume, for example after
 * returning from a message's details. Tapping an item opens the details screen with that message
 * as a serializable extra.
 */
package com.ralnolia.bee.ui.activity;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListView;

import com.ralnolia.bee.R;
import com.ralnolia.bee.api.BeeApiCallBack;
import com.ralnolia.bee.api.MessageCenterApi;
import com.ralnolia.bee.entry.MessageBean;
import com.ralnolia.bee.ui.adapter.MessageListAdapter;
import com.ralnolia.bee.ui.base.BaseActivity;
import com.ralnolia.bee.ui.base.NavigationActivity;

import java.util.ArrayList;

public class MessageCenter extends BaseActivity implements AdapterView.OnItemClickListener {
    private ListView list;
    private MessageListAdapter adapter;
    private boolean loaded;
    @Override
    protected void initData() {

    }

    @Override
    protected void initView() {

    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.message);
        initBanner();

        list = findViewById(R.id.message_list);
        list.setOnItemClickListener(this);
    }

    @Override
    public void onItemClick(AdapterView<?> adapterView, View view, int index, long l) {
        // The adapter's items are MessageBeans. The tapped one is passed as the "message" extra,
        // which MessageDetails reads in initData.
        MessageBean bean = (MessageBean) adapterView.getItemAtPosition(index);
        Intent intent = getIntent(NavigationActivity.SCREEN_MESSAGE_DETAILS);
        Bundle bundle = new Bundle();
        bundle.putSerializable("message", bean);
        intent.putExtras(bundle);
        setScreen(intent);
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Loading in onResume rather than onCreate refreshes the list each time the screen becomes
        // visible again.
        loadData();
    }

    private void loadData() {
        MessageCenterApi.getMessages("", new BeeApiCallBack() {
            @Override
            public void onSuccess(int status, String message, Object result) {
                switch (status) {
                    case 0:
                        ArrayList<MessageBean> array = (ArrayList<MessageBean>) result;
                        // The adapter is created on the first successful load and attached once.
                        // Later loads replace its values and refresh the same adapter.
                        if (adapter == null) {
                            adapter = new MessageListAdapter(array, MessageCenter.this);
                            list.setAdapter(adapter);
                        } else {
                            adapter.setValues(array);
                            adapter.refresh();
                        }
                        break;
                }
            }

            @Override
            public void onFailed(int status, String message, Object result) {

            }
        });
    }

}
