/*
 * Binds each withdrawal record to a row showing its amount, a status word and its creation time.
 */
package com.ralnolia.bee.ui.adapter;

import com.chad.library.adapter.base.BaseQuickAdapter;
import com.chad.library.adapter.base.BaseViewHolder;
import com.ralnolia.bee.R;
import com.ralnolia.bee.entry.AgentWalletRecordBean;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.List;

/**
 * 提现记录：金额、状态、时间
 */
public class WithdrawAdapter extends BaseQuickAdapter<AgentWalletRecordBean, BaseViewHolder> {

    public WithdrawAdapter(int layoutResId, List<AgentWalletRecordBean> data) {
        super(layoutResId, data);
    }

    @Override
    protected void convert(BaseViewHolder helper, AgentWalletRecordBean item) {
        String status;
        // Only "success" and "fail" are recognized. Any other value, null included, is shown as
        // still in progress.
        if ("success".equals(item.take_status)) {
            status = "提现成功";
        } else if ("fail".equals(item.take_status)) {
            status = "提现失败";
        } else {
            status = "处理中";
        }
        // For example, an amount of 12.5 shows as "12.50". Separators follow the default locale.
        helper.setText(R.id.take_amount, String.format("%.2f", item.take_plan_amount))
                .setText(R.id.status, status)
                .setText(R.id.create_time, new SimpleDateFormat("yyyy-MM-dd HH:mm").format(new Date(item.create_time)));
    }
}
