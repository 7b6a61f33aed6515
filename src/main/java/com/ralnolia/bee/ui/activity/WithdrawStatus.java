/*
 * Confirmation screen for a withdrawal record passed as the "data" extra. loadData shows its
 * amount and tax as yuan with two decimals, along with its Alipay account, and the OK button
 * closes the screen.
 */
package com.ralnolia.bee.ui.activity;

import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import com.ralnolia.bee.R;
import com.ralnolia.bee.entry.AgentWalletRecordBean;
import com.ralnolia.bee.ui.base.BaseActivity;

public class WithdrawStatus extends BaseActivity {
    TextView take_amount;
    TextView alipay_id;
    TextView take_tax;
    Button ok;

    @Override
    protected void initView() {

    }

    @Override
    protected void initData() {
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.withdraw_status);
        initBanner();

        take_amount =  findViewById(R.id.take_amount);
        alipay_id =  findViewById(R.id.alipay_id);
        take_tax =  findViewById(R.id.take_tax);
        ok =  findViewById(R.id.ok);

        ok.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                finish();
            }
        });

        loadData();
    }

    private void loadData() {
        AgentWalletRecordBean bean = (AgentWalletRecordBean) getIntent().getSerializableExtra("data");
        // An amount of 100 shows as ¥100.00; take_tax is formatted the same way.
        take_amount.setText(String.format("¥%.2f", Double.valueOf(bean.take_amount)));
        alipay_id.setText(bean.alipay_id);
        take_tax.setText(String.format("¥%.2f", Double.valueOf(bean.take_tax)));
    }
}
