/*
 * Shows the details of one withdrawal record passed as the "data" extra. loadData, run once from
 * onCreate after the views are bound, formats the three amounts as yuan with two decimals, maps
 * take_status to a status label, formats the creation and planned arrival times, and shows the
 * record id as the trade number.
 */
package com.ralnolia.bee.ui.activity;

import android.os.Bundle;
import android.widget.TextView;

import com.ralnolia.bee.R;
import com.ralnolia.bee.entry.AgentWalletRecordBean;
import com.ralnolia.bee.ui.base.BaseActivity;
import com.ralnolia.bee.util.Utils;

public class WithdrawInfo extends BaseActivity {
    TextView take_amount;
    TextView status;
    TextView take_plan_amount;
    TextView take_tax;
    TextView create_time;
    TextView received_time;
    TextView trade_no;

    @Override
    protected void initView() {

    }

    @Override
    protected void initData() {
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.withdraw_info);
        initBanner();

        take_amount = findViewById(R.id.take_amount);
        status = findViewById(R.id.status);
        take_plan_amount = findViewById(R.id.take_plan_amount);
        take_tax = findViewById(R.id.take_tax);
        create_time = findViewById(R.id.create_time);
        received_time = findViewById(R.id.received_time);
        trade_no = findViewById(R.id.trade_no);

        loadData();
    }

    private void loadData() {
        AgentWalletRecordBean bean = (AgentWalletRecordBean) getIntent().getSerializableExtra("data");
        // The value goes through Double.valueOf and then %.2f, so an amount of 12.5 shows as
        // ¥12.50.
        take_amount.setText(String.format("¥%.2f", Double.valueOf(bean.take_amount)));
        // Only success, fail and processing get a label; any other status leaves the layout's text
        // in place.
        if (bean.take_status.equals("success")) {
            status.setText("提现已到账");
        } else if (bean.take_status.equals("fail")) {
            status.setText("提现失败");
        } else if (bean.take_status.equals("processing")) {
            status.setText("等待中");
        }
        take_plan_amount.setText(String.format("¥%.2f", Double.valueOf(bean.take_plan_amount)));
        take_tax.setText(String.format("¥%.2f", Double.valueOf(bean.take_tax)));
        // Both timestamps are formatted with this same pattern through Utils.dateFormat.
        String format = "yyyy-MM-dd HH:mm:ss";
        String time = Utils.dateFormat(bean.create_time, format);
        create_time.setText(time);
        time = Utils.dateFormat(bean.plan_received_time, format);
        received_time.setText(time);
        trade_no.setText(bean.id);
    }
}
