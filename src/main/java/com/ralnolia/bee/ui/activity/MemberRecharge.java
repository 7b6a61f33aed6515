/*
 * Runs the membership recharge screen. It loads price options into a radio group and preselects
 * the first option with a non-zero price. On submit it chains three steps: a pay-info request
 * returns a sale id, an order-info request for the chosen product and amount returns the order
 * string, and the payment SDK runs on a worker thread. The SDK's result string is stored in
 * pay_result, and message 1000 hands it to handleMessage on the UI thread. There resultStatus 9000
 * marks the purchase as paid and opens screen 25.
 */
package com.ralnolia.bee.ui.activity;

import android.os.Bundle;
import android.os.Message;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.TextView;

import com.alipay.sdk.app.PayTask;
import com.ralnolia.bee.R;
import com.ralnolia.bee.api.BeeApiCallBack;
import com.ralnolia.bee.api.GetOrderInfoApi;
import com.ralnolia.bee.api.GetPayInfoApi;
import com.ralnolia.bee.api.GetVipPricesApi;
import com.ralnolia.bee.entry.OrderInfoBean;
import com.ralnolia.bee.entry.VipPricesBean;
import com.ralnolia.bee.ui.base.BaseActivity;
import com.ralnolia.bee.ui.component.MessageDialog;

import java.util.ArrayList;

public class MemberRecharge extends BaseActivity implements View.OnClickListener {
    private Button submit;
    private RadioGroup vipPriceLL;
    /**
     * Price of the selected option. Zero means nothing has been selected yet, which initPriceLl
     * uses to pick a default.
     */
    private double amount = 0;
    private String sale_id;
    private String product = "";

    /**
     * Set only by a 9000 payment result. After that, submit skips payment and goes straight to
     * screen 25.
     */
    private boolean payed;

    private String pay_result;

    @Override
    protected void initData() {

    }

    @Override
    protected void initView() {

    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.member_recharge);
        initBanner();
        showProcessBar();

        submit = findViewById(R.id.recharge_submit);
        submit.setOnClickListener(this);

        vipPriceLL = findViewById(R.id.member_price_rg);
        GetVipPricesApi.getVipPrice(new BeeApiCallBack() {
            @Override
            public void onSuccess(int status, String message, Object result) {
                closeProcessBar();
                ArrayList<VipPricesBean> vipPricesBeans = (ArrayList<VipPricesBean>) result;
                initPriceLl(vipPricesBeans);
            }

            @Override
            public void onFailed(int status, String message, Object result) {
                closeProcessBar();
                showNetFailDialog(status, message);
            }
        });

    }

    private void initPriceLl(ArrayList<VipPricesBean> vipPricesBeans) {
        vipPriceLL.removeAllViews();
        for (VipPricesBean bean : vipPricesBeans) {
            final LinearLayout price = (LinearLayout) LayoutInflater.from(this).inflate(R.layout.layout_vip_price_item, vipPriceLL, false);
            TextView descTx = price.findViewById(R.id.vip_price_desc);
            descTx.setText(bean.product);
            TextView priceTx = price.findViewById(R.id.vip_price_price);
            // Price shown with two decimals and a yuan suffix, for example 30 becomes "30.00元".
            priceTx.setText(String.format("%.2f", bean.price * 1.0) + "元");
            RadioButton button = price.findViewById(R.id.vip_price_rb);
            price.setTag(bean);
            // The radio button's id is the price truncated to an int, for example 29.9 becomes 29.
            // The row's click handler passes the same value to check() to select it.
            button.setId((int) bean.price);
            price.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    VipPricesBean item = (VipPricesBean) v.getTag();
                    vipPriceLL.check((int) item.price);
                    amount = item.price;
                    product = item.product;
                }
            });
            // Tapping the radio button is forwarded to the row, so both paths update amount and
            // product in the same way.
            button.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    price.performClick();
                }
            });

            vipPriceLL.addView(price);

            // While amount is still 0, each new row is clicked. Clicking sets amount to that row's
            // price, so the first option with a non-zero price ends up selected. If every price is
            // 0, each row is clicked in turn and the last one stays selected.
            if (amount == 0) {
                try {
                    vipPriceLL.findViewById((int) bean.price).performClick();
                } catch (Exception e) {

                }
            }
        }
    }


    @Override
    public void onClick(View view) {
        if (view == submit) {
            if (payed) {
                setScreen(25);
            } else {
                showProcessBar();
                // A non-zero status in either success callback is routed to that callback's
                // onFailed. Every error path therefore closes the progress bar and shows the
                // network failure dialog. On success the bar stays up until the order info
                // arrives.
                GetPayInfoApi.getPayInfoApi("alipay", new BeeApiCallBack() {
                    @Override
                    public void onSuccess(int status, String message, Object result) {
                        if (status == 0) {
                            sale_id = (String) result;
                            // The order subject is the app name followed by the product. The
                            // amount is sent as the double's string, for example 30.0 becomes
                            // "30.0".
                            GetOrderInfoApi.getVIPOrderInfo(sale_id, getString(R.string.app_name) + product, product,
                                    String.valueOf(amount), new BeeApiCallBack() {
                                        @Override
                                        public void onSuccess(int status, String message, Object result) {
                                            if (status == 0) {
                                                closeProcessBar();
                                                OrderInfoBean infoBean = (OrderInfoBean) result;
                                                askPay(infoBean.orderInfo);
                                            } else {
                                                onFailed(status, message, result);
                                            }
                                        }

                                        @Override
                                        public void onFailed(int status, String message, Object result) {
                                            closeProcessBar();
                                            showNetFailDialog(status, message);
                                        }
                                    });
                        } else {
                            onFailed(status, message, result);
                        }
                    }

                    @Override
                    public void onFailed(int status, String message, Object result) {
                        closeProcessBar();
                        showNetFailDialog(status, message);
                    }
                });
            }
        }
    }

    @Override
    public boolean handleMessage(Message msg) {
        if (msg.what == 1000) {
            closeProcessBar();
            // An empty result means the SDK returned nothing, so nothing is shown.
            if (TextUtils.isEmpty(pay_result)) {
                return true;
            }
            // The result is a ";"-separated list of key={value} parts. For
            // "resultStatus={9000};memo={}", the first part yields "9000".
            String[] params = pay_result.split(";");
            String resultStatus = "";
            for (String param : params) {
                if (param.startsWith("resultStatus")) {
                    resultStatus = gatValue(param, "resultStatus");
                    break;
                }
            }
            if (TextUtils.equals(resultStatus, "9000")) {
                payed = true;
                setScreen(25);
            } else {
                // Status 8000 shows no dialog and leaves payed unset.
                if (TextUtils.equals(resultStatus, "8000")) {

                } else {
                    // 其他值就可以判断为支付失败
                    String[] group = {getString(R.string.button_close)};
                    new MessageDialog(this, "2000", MessageDialog.STYLE_VERTICAL_1, null, getString(R.string.dialog_message_pay_failed), group).show();
                }
            }
        }
        return true;
    }

    /**
     * Returns the text between "key={" and the last "}" in content. For "resultStatus={6001}" with
     * key "resultStatus", it returns "6001".
     */
    private String gatValue(String content, String key) {
        String prefix = key + "={";
        return content.substring(content.indexOf(prefix) + prefix.length(),
                content.lastIndexOf("}"));
    }

    private void askPay(final String order_info) {
        Runnable payRunnable = new Runnable() {
            @Override
            public void run() {
                // PayTask.pay blocks until the payment flow ends, so it runs on a new thread. The
                // result is written to pay_result before message 1000 is posted, so handleMessage
                // reads it on the UI thread.
                PayTask alipay = new PayTask(MemberRecharge.this);
                pay_result = alipay.pay(order_info, true);
                sendOnUiChangeEvent(1000);
            }
        };

        Thread payThread = new Thread(payRunnable);
        payThread.start();
    }

}
