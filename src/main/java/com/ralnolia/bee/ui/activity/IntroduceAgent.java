/*
 * Shows the agent card offer and lets the user buy a selected card through Alipay. On creation it
 * renders the HTML tip cached in Globals.agent_tips2, fills the list from the "agent_card" product
 * group, and waits for a click on the submit button. A click requests order info for the adapter's
 * selected product, and askPay then runs PayTask on a worker thread. That thread stores the raw
 * result in pay_result and posts MSG_PAY_RESULT. handleMessage then extracts resultStatus and
 * chooses which dialog to show.
 */
package com.ralnolia.bee.ui.activity;

import android.os.Bundle;
import android.os.Message;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.text.Html;
import android.text.TextUtils;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import com.alipay.sdk.app.PayTask;
import com.ralnolia.bee.R;
import com.ralnolia.bee.api.BeeApiCallBack;
import com.ralnolia.bee.api.GetOrderInfoApi;
import com.ralnolia.bee.api.ProductApi;
import com.ralnolia.bee.entry.OrderInfoBean;
import com.ralnolia.bee.entry.ProductBean;
import com.ralnolia.bee.org.tools.Globals;
import com.ralnolia.bee.ui.adapter.IntroduceAgentAdapter;
import com.ralnolia.bee.ui.base.BaseActivity;
import com.ralnolia.bee.ui.component.MessageDialog;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

public class IntroduceAgent extends BaseActivity implements
		View.OnClickListener{
	/**
	 * Posted by the payment thread through sendOnUiChangeEvent and matched in handleMessage.
	 */
	private static final int MSG_PAY_RESULT = 1001;

	private Button submit;
	private RecyclerView rv;
	private IntroduceAgentAdapter adapter;
	private TextView introduce;
	private TextView price;

	private ProductBean mProductBean;
	
	private boolean payed;
	private String sale_id;
	private double amount = 0;
	private String product = "";
	/**
	 * Written by the payment thread just before MSG_PAY_RESULT is posted; null or empty means
	 * handleMessage shows no dialog.
	 */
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
		setContentView(R.layout.introduce_agent);
		initBanner();
		submit = (Button) findViewById(R.id.recharge_submit);
		submit.setOnClickListener(this);

		introduce = (TextView) findViewById(R.id.introduce_contcnt);
		price = (TextView) findViewById(R.id.price);
		
		rv = (RecyclerView) findViewById(R.id.rv);
	
		initIntroduceHtml();
		product = getString(R.string.text_introduce_month_card_product);
		
		setupRecyclerView();
	
	}
	
	private void initIntroduceHtml() {
		String HTML_TEXT = Globals.agent_tips2;
		// Launch sets this only when its app info reply carries agent_tips2, so it can still be
		// null here and the view then keeps its layout text.
		if (null != HTML_TEXT) {
			introduce.setText(Html.fromHtml(HTML_TEXT));
		}
	}

	private void  setupRecyclerView() {
		LinearLayoutManager manager = new LinearLayoutManager(this);
		rv.setLayoutManager(manager);

		adapter = new IntroduceAgentAdapter(this, new ArrayList<ProductBean>());
		rv.setAdapter(adapter);

		showProcessBar();

		ProductApi.getProducts(true, new BeeApiCallBack(){
			@Override
			public void onSuccess(int code, String msg, Object result) {
				closeProcessBar();
				// Only the "agent_card" group of the product map is listed; other groups in the
				// reply are ignored.
				Map<String, List<ProductBean>> content = (Map<String, List<ProductBean>>) result;
				List<ProductBean> list = content.get("agent_card");
				adapter.reloadData(list);
			}

			@Override
			public void onFailed(int code, String msg, Object result) {
				closeProcessBar();
				showNetFailDialog(code , msg);
			}
		});
	}

	@Override
	public void onClick(View v) {
		if (v == submit) {
			mProductBean = adapter.getCurrentProduct();
			// With no selection the click does nothing and no progress bar is shown.
			if(mProductBean == null) return;
			amount = mProductBean.price;
			showProcessBar();
			// The order title is the app name, a dash and the description; the price goes as the
			// double's string, so 30 becomes "30.0".
			GetOrderInfoApi.getMonthOrderInfo(getString(R.string.app_name)+"-" +mProductBean.description,
					mProductBean.description,
					String.valueOf(amount)	,
					mProductBean.id,
					new BeeApiCallBack(){
						@Override
						public void onSuccess(int code, String msg, Object result) {
							// A non-zero code goes through onFailed, so the progress bar closes
							// and the error dialog shows just as for a network failure.
							if(code==0){
								closeProcessBar();
								OrderInfoBean order = (OrderInfoBean)result;
								askPay(order.orderInfo);
							} else {
								onFailed(code, msg, result);
							}
						}

						@Override
						public void onFailed(int code, String msg, Object result) {
							closeProcessBar();
							showNetFailDialog(code, msg);
						}
					});
		}
	}	

	@Override
	public boolean handleMessage(Message msg) {
		switch (msg.what) {
		case MSG_PAY_RESULT:
			closeProcessBar();
			if(TextUtils.isEmpty(pay_result)){
				return true;
			}
			// Only the first ;-separated segment that starts with resultStatus is read; if none
			// does, ret stays empty and the failure dialog is shown.
			String[] results = pay_result.split(";");
			String ret = "";
			for(String r :results){
				if(r.startsWith("resultStatus")){
					ret = gatValue(r, "resultStatus");
					break;
				}
			}
			// Status 9000 marks the purchase done and shows the fixed congratulation text; 8000
			// returns without any dialog; every other value shows the failure message.
			if (TextUtils.equals(ret, "9000")) {
				payed = true;
				String[] buttons = { getString(R.string.button_close)};
	            new MessageDialog(this, "2000",
	                    MessageDialog.STYLE_VERTICAL_1, null,
	                    "恭喜你，你已成为代理商！系统免费赠送给你12个月的蜜蜂出行使用权。", buttons).show();
			} else if (TextUtils.equals(ret, "8000")) {
				return true;
			} else {
				String[] buttons = { getString(R.string.button_close)};
	            new MessageDialog(this, "2000",
	                    MessageDialog.STYLE_VERTICAL_1, null,
	                    getString(R.string.dialog_message_pay_failed), buttons).show();
			}
			break;
		default:
			break;
		}
		return true;
	}
	
	/**
	 * Returns the text between key={ and the last closing brace, e.g. resultStatus={9000} gives
	 * 9000; the caller only passes segments that start with the key.
	 */
	private String gatValue(String content, String key) {
		String prefix = key + "={";
		return content.substring(content.indexOf(prefix)
				+ prefix.length(), content.lastIndexOf("}"));
	}
	
	/**
	 * The pay call runs on a new thread so the UI thread stays free; the progress bar was already
	 * closed before this, and handleMessage closes it again.
	 */
	private void askPay(final String order_info) {
		Runnable payRunnable = new Runnable() {

			@Override
			public void run() {
				// 构造PayTask 对象
				PayTask alipay = new PayTask(IntroduceAgent.this);
				// 调用支付接口，获取支付结果
				pay_result = alipay.pay(order_info, true);
				sendOnUiChangeEvent(MSG_PAY_RESULT);
			}
		};

		// 在后台线程中调用支付接口
		Thread payThread = new Thread(payRunnable);
		payThread.start();
	}

	
}
