/*
 * Lists the user's withdrawal records of type "take" in pages of ten inside a pull-to-refresh
 * view. loadRecord fetches one page from a given offset. A pull-down refresh asks for offset 0 and
 * replaces the list, while load-more passes the number of rows already held, so the next page is
 * appended. mDataList holds the rows shown and is what item clicks read from. Tapping a record
 * opens screen 49 while it is still processing and screen 39 otherwise, with the record as the
 * "data" extra.
 */
package com.ralnolia.bee.ui.activity;

import android.content.Intent;
import android.os.Bundle;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.View;

import com.andview.refreshview.XRefreshView;
import com.chad.library.adapter.base.BaseQuickAdapter;
import com.ralnolia.bee.R;
import com.ralnolia.bee.api.BeeApiCallBack;
import com.ralnolia.bee.api.WalletRecordsApi;
import com.ralnolia.bee.entry.AgentWalletRecordBean;
import com.ralnolia.bee.org.tools.ProfileTools;
import com.ralnolia.bee.ui.adapter.WithdrawAdapter;
import com.ralnolia.bee.ui.base.BaseActivity;
import com.ralnolia.bee.ui.component.refreshview.XRefreshViewFooter;
import com.ralnolia.bee.ui.component.refreshview.XRefreshViewHeader;

import java.util.ArrayList;
import java.util.Map;

public class WithdrawList extends BaseActivity {
    XRefreshView mRefreshView;
    RecyclerView rv;
    WithdrawAdapter adapter;

    private static final int PAGE_SIZE = 10;
    /**
     * Static, so the last refresh time outlives each instance of this screen within the process
     * and is restored into every new refresh view.
     */
    private static long lastRefreshTime = 0;
    ArrayList<AgentWalletRecordBean> mDataList;

    @Override
    protected void initView() {
        
    }

    @Override
    protected void initData() {
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.withdraw_list);
        initBanner();
        setupRecyclerView();

        mDataList = new ArrayList<>();
        loadRecord(0);
    }

    private void setupRecyclerView() {
        mRefreshView = findViewById(R.id.refreshView);
        rv = findViewById(R.id.rv);
        mRefreshView.setPullRefreshEnable(true);
        mRefreshView.setPullLoadEnable(true);
        mRefreshView.restoreLastRefreshTime(lastRefreshTime);
        mRefreshView.setCustomHeaderView(new XRefreshViewHeader(this));
        mRefreshView.setCustomFooterView(new XRefreshViewFooter(this));
        mRefreshView.setXRefreshViewListener(new XRefreshView.SimpleXRefreshListener() {
            @Override
            public void onRelease(float direction) {
                super.onRelease(direction);
            }

            @Override
            public void onRefresh(boolean isPullDown) {
                loadRecord(0);
            }

            @Override
            public void onLoadMore(boolean isSilence) {
                // The offset equals the rows already loaded: after two full pages it is 20.
                loadRecord(mDataList.size());
            }
        });
        rv.setLayoutManager(new LinearLayoutManager(this));
        adapter = new WithdrawAdapter(R.layout.layout_withdraw, mDataList);
        adapter.setOnItemClickListener(new BaseQuickAdapter.OnItemClickListener() {
            @Override
            public void onItemClick(BaseQuickAdapter adapter, View view, int position) {
                AgentWalletRecordBean bean = mDataList.get(position);
                if (bean.take_status.equals("processing")) {
                    Intent intent = getIntent(49);
                    intent.putExtra("data", bean);
                    startActivity(intent);
                } else {
                    Intent intent = getIntent(39);
                    intent.putExtra("data", bean);
                    startActivity(intent);
                }
            }
        });

        rv.setAdapter(adapter);
    }

    private void loadRecord(final int offset) {
        String user_id = ProfileTools.getInstance().getLoginBean().user_id;
        String phone = ProfileTools.getInstance().getPhoneNumber();
        final boolean padding = false;
        WalletRecordsApi.exec(user_id, phone, "take", PAGE_SIZE, offset, padding, new BeeApiCallBack() {
            @Override
            public void onSuccess(int statusCode, String message, Object data) {
                // Both indicators are stopped whichever action started the load, and the refresh
                // time is saved for the next instance.
                mRefreshView.stopRefresh();
                mRefreshView.stopLoadMore();
                lastRefreshTime = mRefreshView.getLastRefreshTime();
                if (statusCode == 0) {
                    Map<String, Object> result = (Map<String, Object>) data;

                    ArrayList<AgentWalletRecordBean> records = (ArrayList<AgentWalletRecordBean>) result.get("records");
                    // Offset 0 means a fresh load, so the old rows are dropped before the page is
                    // added; otherwise the page goes after them.
                    if (offset == 0) {
                        mDataList.removeAll(mDataList);
                    }
                    mDataList.addAll(records);
                    adapter.replaceData(mDataList);
                }
            }

            @Override
            public void onFailed(int errCode, String message, Object data) {
                // On failure only the indicator of the action that ran is stopped, and the list
                // stays as it was.
                if (offset == 0) {
                    mRefreshView.stopRefresh();
                } else {
                    mRefreshView.stopLoadMore();
                }
            }
        });
    }
}
