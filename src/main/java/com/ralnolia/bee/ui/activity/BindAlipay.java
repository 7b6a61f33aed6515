/*
 * Form where an agent enters a name and an account and binds them to their wallet. onCreate builds
 * the views, shows the withdrawal tips held in Globals as HTML and reads the wallet bean passed
 * in. The save click validates both fields and calls BindAlipayApi with the user_id and phone from
 * ProfileTools. On result code 0 it copies the new values into the bean, posts them as an
 * AgentEvent, opens the next screen with the bean and closes this one.
 */
package com.ralnolia.bee.ui.activity;

import android.content.Intent;
import android.os.Bundle;
import android.text.Html;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;

import com.ralnolia.bee.R;
import com.ralnolia.bee.api.BeeApiCallBack;
import com.ralnolia.bee.api.BindAlipayApi;
import com.ralnolia.bee.entry.AgentEvent;
import com.ralnolia.bee.entry.AgentWalletBean;
import com.ralnolia.bee.org.tools.Globals;
import com.ralnolia.bee.org.tools.ProfileTools;
import com.ralnolia.bee.ui.base.BaseActivity;
import com.ralnolia.bee.util.Utils;

import org.greenrobot.eventbus.EventBus;

public class BindAlipay extends BaseActivity implements View.OnClickListener {
    EditText name, alipay_account;
    Button save;
    TextView remark;
    /**
     * Wallet passed in as the "data" extra; the success path writes into it without a null check,
     * so callers must supply it.
     */
    AgentWalletBean mAgentWalletBean;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.bind_alipay);
        initBanner();
        name = (EditText) findViewById(R.id.name);
        alipay_account = (EditText) findViewById(R.id.alipay_account);
        remark = (TextView) findViewById(R.id.remark);
        save = (Button) findViewById(R.id.save);
        save.setOnClickListener(this);
        // The tips are set only when present; otherwise the remark view keeps its layout text.
        String HTML_TEXT = Globals.withdrawal_tips;
        if (HTML_TEXT!=null) {
            remark.setText(Html.fromHtml(HTML_TEXT));
        }

        mAgentWalletBean = (AgentWalletBean) getIntent().getSerializableExtra("data");
    }

    /**
     * The views are built in onCreate instead, so this method and initData stay empty.
     */
    @Override
    protected void initView() {

    }

    @Override
    protected void initData() {

    }

    @Override
    public void onClick(View v) {
        if (v == save) {
            final String user_id = ProfileTools.getInstance().getLoginBean().user_id;
            final String phone = ProfileTools.getInstance().getPhoneNumber();
            // Both values are trimmed, so input of only spaces counts as empty and is rejected
            // below before any request is made.
            final String alipay_name = name.getText().toString().trim();
            final String alipay_id = alipay_account.getText().toString().trim();

            if (alipay_name == null || alipay_name.length() == 0) {
                Utils.showError(this, "请输入您的真实姓名");
                return;
            }
            if (alipay_id == null || alipay_id.length() == 0) {
                Utils.showError(this, "请输入您的真实支付宝账号");
                return;
            }

            showProcessBar();

            // Arguments go as user_id, phone, account, then name, which is not the on-screen
            // order.
            BindAlipayApi.bind(user_id, phone, alipay_id, alipay_name, new BeeApiCallBack() {
                @Override
                public void onSuccess(int resultCode, String resultDesc, Object result) {
                    closeProcessBar();
                    // BindAlipayApi hands a non-zero result code to onFailed, which shows the
                    // server's message and leaves the form open.
                    if (resultCode == 0) {
                        mAgentWalletBean.alipay_id = alipay_id;
                        mAgentWalletBean.alipay_name = alipay_name;

                        // Posting on the default EventBus lets subscribers to AgentEvent see the
                        // updated wallet without reloading it.
                        AgentEvent event = AgentEvent.getInstance(mAgentWalletBean);
                        EventBus.getDefault().post(event);

                        // The updated bean goes to the next screen under the same "data" extra
                        // this screen read.
                        Intent intent = getIntent(37);
                        intent.putExtra("data", mAgentWalletBean);
                        startActivity(intent);
                        finish();
                    }
                }

                @Override
                public void onFailed(int httpCode, String errorMsg, Object errorObj) {
                    closeProcessBar();
                    showNetFailDialog(httpCode, errorMsg);
                }
            });
        }
    }
}
