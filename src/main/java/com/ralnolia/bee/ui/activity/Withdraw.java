/*
 * Lets the user withdraw wallet balance. onCreate binds the views, shows the wallet passed as the
 * "data" extra, installs an amount-input filter and asks the weekday service whether the save and
 * code buttons may be used. Tapping the code button sends a security-code request and starts a
 * 60-second countdown driven by handleMessage ticks; further requests are ignored until it ends.
 * Tapping save checks the amount, balance, phone and code, then submits. On success the form is
 * cleared, the wallet is reloaded and posted through EventBus, and screen 49 is opened with the
 * new record.
 */
package com.ralnolia.bee.ui.activity;

import android.content.Intent;
import android.os.Bundle;
import android.os.Message;
import android.text.Editable;
import android.text.Html;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import com.ralnolia.bee.R;
import com.ralnolia.bee.api.BeeApiCallBack;
import com.ralnolia.bee.api.GetSecurityCodeApi;
import com.ralnolia.bee.api.TakeAmountApi;
import com.ralnolia.bee.api.WalletInfo;
import com.ralnolia.bee.api.WeekdayApi;
import com.ralnolia.bee.entry.AgentEvent;
import com.ralnolia.bee.entry.AgentWalletBean;
import com.ralnolia.bee.entry.AgentWalletRecordBean;
import com.ralnolia.bee.org.tools.Globals;
import com.ralnolia.bee.org.tools.ProfileTools;
import com.ralnolia.bee.ui.base.BaseActivity;
import com.ralnolia.bee.util.Utils;

import org.greenrobot.eventbus.EventBus;
import org.json.JSONObject;

public class Withdraw extends BaseActivity implements View.OnClickListener {
    TextView alipay_name;
    TextView alipay_id;
    EditText edit_money;
    TextView allow_take_amount;
    EditText edit_mobile;
    EditText edit_code;
    TextView remark;
    TextView send_vcode;
    Button save;
    ImageView action_bar_history;

    /**
     * Set as soon as a code request is sent and cleared when the countdown reaches zero; while it
     * is true, taps on send_vcode do nothing.
     */
    private boolean isGet;
    private String phoneNumber;
    /**
     * Seconds left on the code countdown. Each tick decrements it, so the label first shows 59,
     * and it is put back to 60 when it reaches 0.
     */
    private int count = 60;

    /**
     * Wallet snapshot, first taken from the intent extra and then replaced by each successful
     * reload; withdraw rejects amounts above its allow_take_amount.
     */
    AgentWalletBean mAgentWalletBean;

    boolean canWithdraw;

    @Override
    protected void initView() {

    }

    @Override
    protected void initData() {
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.withdraw);
        initBanner();

        alipay_name = findViewById(R.id.alipay_name);
        alipay_id = findViewById(R.id.alipay_id);
        edit_money = findViewById(R.id.money);
        allow_take_amount = findViewById(R.id.allow_take_amount);
        edit_mobile = findViewById(R.id.mobile);
        edit_code = findViewById(R.id.code);
        send_vcode = findViewById(R.id.send_vcode);
        remark = findViewById(R.id.remark);
        save = findViewById(R.id.save);
        save.setOnClickListener(this);
        action_bar_history = findViewById(R.id.action_bar_history);
        action_bar_history.setOnClickListener(this);

        // The tip text is HTML; when it is null the remark view keeps whatever text the layout
        // gave it.
        String HTML_TEXT = Globals.withdrawal_tips;
        if (HTML_TEXT != null)
            remark.setText(Html.fromHtml(HTML_TEXT));

        send_vcode = findViewById(R.id.send_vcode);
        send_vcode.setOnClickListener(this);
        listenerMoney();
        // The caller must pass the wallet under "data", because refreshUI reads its fields
        // straight away.
        mAgentWalletBean = (AgentWalletBean) getIntent().getSerializableExtra("data");
        refreshUI(mAgentWalletBean);
        // Until the weekday reply arrives, save and send_vcode keep their layout state.
        loadWeekday();
    }

    // 仅在星期四开放提现
    private void loadWeekday() {
        WeekdayApi.exec(new BeeApiCallBack() {
            @Override
            public void onSuccess(int statusCode, String message, Object data) {
                String weekday = (String) data;
                // Only an exact match enables save and send_vcode; any other reply disables both
                // and greys out save.
                if (weekday.equals("星期四")) {
                    save.setEnabled(true);
                    save.setBackgroundResource(R.drawable.btn_green_rect);
                    send_vcode.setEnabled(true);
                } else {
                    save.setEnabled(false);
                    save.setBackgroundResource(R.drawable.btn_gray_rect);
                    send_vcode.setEnabled(false);
                }
            }

            @Override
            public void onFailed(int errCode, String message, Object data) {
                // On failure both buttons are disabled, but save keeps its current background.
                save.setEnabled(false);
                send_vcode.setEnabled(false);
            }
        });
    }

    /**
     * Reloads the wallet for the logged-in user and phone; with post true it also posts the fresh
     * wallet to EventBus subscribers as an AgentEvent.
     */
    private void loadAgentWallet(final boolean post) {
        WalletInfo.query(ProfileTools.getInstance().getLoginBean().user_id, ProfileTools.getInstance().getPhoneNumber(),
                new BeeApiCallBack() {
                    @Override
                    public void onSuccess(int statusCode, String message, Object data) {
                        closeProcessBar();
                        // A success callback with a nonzero status changes nothing on screen apart
                        // from hiding the progress bar.
                        if (statusCode == 0) {
                            mAgentWalletBean = (AgentWalletBean) data;
                            refreshUI(mAgentWalletBean);
                            // Any successful reload re-enables save, and a failed reload disables
                            // it.
                            save.setEnabled(true);
                            if (post) {
                                EventBus.getDefault().post(AgentEvent.getInstance(mAgentWalletBean));
                            }
                        }
                    }

                    @Override
                    public void onFailed(int errCode, String message, Object data) {
                        closeProcessBar();
                        showNetFailDialog(errCode, message);
                        save.setEnabled(false);
                    }
                });

    }

    private void refreshUI(AgentWalletBean agentWalletBean) {
        alipay_name.setText(String.format("姓名：%s", agentWalletBean.alipay_name));
        alipay_id.setText(String.format("支付宝账号：%s", agentWalletBean.alipay_id));
        // %.2f rounds to two decimals, so a balance of 12.5 shows as 12.50.
        allow_take_amount.setText(String.format("当前账户余额%.2f元", agentWalletBean.allow_take_amount));
    }

    @Override
    public void onClick(View v) {
        if (v == save) {
            withdraw();
        } else if (v == action_bar_history) {
            setScreen(38);
        } else if (v == send_vcode) {
            getSecurityCode();
        }
    }

    private void getSecurityCode() {
        // Requests are ignored while a countdown runs; the phone check only tests that at least 11
        // characters were entered.
        if (!isGet) {
            String mobile = edit_mobile.getText().toString().trim();
            if (mobile == null || mobile.length() < 11) {
                Utils.showError(this, getString(R.string.dialog_message_wrong_phone_number));
                return;
            }
            showProcessBar();
            GetSecurityCodeApi.getSecurityCode(mobile, "take", new BeeApiCallBack() {
                @Override
                public void onSuccess(int statusCode, String message, Object data) {
                    closeProcessBar();
                    if (statusCode == 0) {
                        phoneNumber = (String) data;
                    }
                }

                @Override
                public void onFailed(int statusCode, String message, Object data) {
                    closeProcessBar();
                    showNetFailDialog(statusCode, message);
                }
            });
            // The countdown starts as soon as the request is sent, not when it succeeds, so a
            // failed request still locks the button for the full 60 seconds.
            isGet = true;
            final int time_interval = 1000;
            // Schedules the first one-second tick; handleMessage schedules each later tick until
            // count runs out.
            sendOnUiChangeEvent(time_interval, time_interval);
        }
    }

    @Override
    public boolean handleMessage(Message msg) {
        // Each message with what 1000 counts down one second: the label shows 59, 58 and so on. On
        // the 60th tick isGet clears, count resets and the original label returns, with no further
        // tick scheduled. True is returned for every message, including ones that are ignored.
        if (msg.what == 1000) {
            count--;
            if (count == 0) {
                isGet = false;
                count = 60;
                send_vcode.setText(R.string.text_get_validate_code);
            } else {
                send_vcode.setText(String.valueOf(count) + " " + getString(R.string.text_later_validate_code));
                final int time_interval = 1000;
                sendOnUiChangeEvent(time_interval, time_interval);
            }
        }
        return true;
    }

    private void withdraw() {
        String user_id = ProfileTools.getInstance().getLoginBean().user_id;
        String moneyStr = edit_money.getText().toString().trim();
        // An empty field, or one that is no number such as ".", stays 0 and is rejected by the
        // check below.
        double money = 0;
        if (moneyStr.length() > 0) {
            try {
                money = Double.parseDouble(moneyStr);
            } catch (NumberFormatException e) {
            }
        }
        String mobile = edit_mobile.getText().toString().trim();
        String code = edit_code.getText().toString().trim();

        // Checks run in this order and stop at the first failure: amount, balance, phone length,
        // then a non-empty code. With a balance of 50.00, entering 50 passes and 50.01 is refused.
        if (money == 0) {
            Utils.showError(this, "请输入提现金额");
            return;
        }
        if (money > mAgentWalletBean.allow_take_amount) {
            Utils.showError(this, "提现金额不能大于账户余额");
            return;
        }
        if (mobile == null || mobile.length() < 11) {
            Utils.showError(this, getString(R.string.dialog_message_wrong_phone_number));
            return;
        }
        if (TextUtils.isEmpty(code)) {
            Utils.showError(this, getString(R.string.dialog_message_wrong_security_code));
            return;
        }

        showProcessBar();
        TakeAmountApi.exce(user_id, mobile, money, code, new BeeApiCallBack() {
            @Override
            public void onSuccess(int statusCode, String message, Object data) {
                closeProcessBar();
                // On success the inputs are cleared, the wallet reload runs with post true, and
                // the reply JSON is wrapped in a record and shown on screen 49; a nonzero status
                // shows nothing.
                if (statusCode == 0) {
                    edit_money.setText("");
                    edit_mobile.setText("");
                    edit_code.setText("");
                    // The reload is asynchronous, so the new screen opens before the refreshed
                    // balance arrives.
                    loadAgentWallet(true);
                    AgentWalletRecordBean recordBean = new AgentWalletRecordBean((JSONObject) data);
                    Intent intent = getIntent(49);
                    intent.putExtra("data", recordBean);
                    startActivity(intent);
                }
            }

            @Override
            public void onFailed(int statusCode, String message, Object data) {
                closeProcessBar();
                showNetFailDialog(statusCode, message);
            }
        });

    }

    /**
     * Keeps the amount field in a money-like form as the user types. Each setText here fires
     * onTextChanged again with the corrected text.
     */
    private void listenerMoney() {

        edit_money.addTextChangedListener(new TextWatcher() {
            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                if (TextUtils.isEmpty(s.toString())) {
                    return;
                }
                if (s.toString().contains(".")) {
                    // Cuts extra decimals: "3.456" has three digits after the dot, so it becomes
                    // "3.45" with the cursor moved to the end.
                    if (s.length() - 1 - s.toString().indexOf(".") > 2) {
                        s = s.toString().subSequence(0,
                                s.toString().indexOf(".") + 3);
                        edit_money.setText(s);
                        edit_money.setSelection(s.length());
                    }
                }
                // A leading zero may only be followed by a dot: typing "05" leaves just "0".
                if (s.toString().startsWith("0")
                        && s.toString().trim().length() > 1) {
                    if (!s.toString().substring(1, 2).equals(".")) {
                        edit_money.setText(s.subSequence(0, 1));
                        edit_money.setSelection(1);
                        return;
                    } else {
                        // A four-character value under 0.01, which can only be "0.00", is raised
                        // to "0.01"; "0." and "0.0" are left alone so typing can go on.
                        if (s.toString().length() == 4 && Double.valueOf(s.toString()) < 0.01) {
                            edit_money.setText("0.01");
                            edit_money.setSelection(edit_money.getText().toString().trim().length());
                        }
                    }
                }

            }

            @Override
            public void beforeTextChanged(CharSequence s, int start, int count,
                                          int after) {

            }

            @Override
            public void afterTextChanged(Editable s) {

            }
        });
    }

}
