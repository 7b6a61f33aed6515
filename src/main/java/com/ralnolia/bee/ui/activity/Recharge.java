/*
 * Lets a user pick either a balance top-up or a month card and pay for it through the Alipay SDK.
 * onCreate fills the balance and membership labels, then ProductApi delivers a map whose
 * "sale_card" and "month_card" lists become two single-choice tag layouts; choosing in one clears
 * the other, so mSelectProduct holds at most one choice. On submit, a sale card first gets a
 * sale_id from GetPayInfoApi and then an order string, while a month card gets its order string
 * directly. askPay runs the payment off the UI thread, stores pay_result and posts message 1000,
 * which handleMessage parses to open the completion screen or show a failure dialog.
 */
package com.ralnolia.bee.ui.activity;

import android.content.Intent;
import android.os.Bundle;
import android.os.Message;
import android.text.Html;
import android.text.TextUtils;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;

import com.alipay.sdk.app.PayTask;
import com.ralnolia.bee.R;
import com.ralnolia.bee.api.BeeApiCallBack;
import com.ralnolia.bee.api.GetOrderInfoApi;
import com.ralnolia.bee.api.GetPayInfoApi;
import com.ralnolia.bee.api.ProductApi;
import com.ralnolia.bee.api.UserInfoApi;
import com.ralnolia.bee.entry.OrderInfoBean;
import com.ralnolia.bee.entry.ProductBean;
import com.ralnolia.bee.entry.Tag;
import com.ralnolia.bee.org.tools.Globals;
import com.ralnolia.bee.org.tools.ProfileTools;
import com.ralnolia.bee.ui.adapter.CardAdapter;
import com.ralnolia.bee.ui.adapter.TagAdapter;
import com.ralnolia.bee.ui.base.BaseActivity;
import com.ralnolia.bee.ui.base.NavigationActivity;
import com.ralnolia.bee.ui.component.FlowTag.FlowTagLayout;
import com.ralnolia.bee.ui.component.FlowTag.OnTagSelectListener;
import com.ralnolia.bee.ui.component.MessageDialog;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

public class Recharge extends BaseActivity implements View.OnClickListener {
	private boolean default_select_balance = false;
	/**
	 * Only used to prefill the balance field at start.
	 */
	private int MIN_AMOUNT = 20;
	private FlowTagLayout priceFlowTagLayout;
	private TagAdapter priceTagAdapter;
	private FlowTagLayout cardFlowTagLayout;
	private CardAdapter cardTagAdapter;
	private TextView currentBalance;
	private TextView card_day;
	private Button submit;
	private TextView remark;
	private EditText balance;
	private TextView order_price;
	private TextView to_agent_info;
	/**
	 * The product the submit button will buy; set by either layout's listener or by suggested tags
	 * while loading, and null when the user deselects.
	 */
	private ProductBean mSelectProduct;
	/**
	 * Cached order string from the last order request; once set, together with sale_id and
	 * order_id, a later submit goes straight to payment with it.
	 */
	private String order_info;
	private String sale_id;
	private String order_id;
	/**
	 * Raw string returned by PayTask.pay on the worker thread and read by handleMessage after
	 * message 1000.
	 */
	private String pay_result;
	/**
	 * Price of the product at submit time; sent as text in the order request and passed as the
	 * "balance" extra to the completion screen.
	 */
	private double amount;
	private boolean payed;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.recharge);
		initBanner();
		// When true, the first sale_card price becomes a suggested tag and no month card is
		// suggested.
		default_select_balance = this.getIntent().getBooleanExtra("default_select_balance", false);
		currentBalance = (TextView) findViewById(R.id.recharge_current_balance);
		balance = (EditText) findViewById(R.id.recharge_balance);
		balance.setText(String.valueOf(MIN_AMOUNT));
		// Relies on the prefilled text having at least two characters, as "20" does, and puts the
		// cursor after them.
		balance.setSelection(2);
		card_day = (TextView) findViewById(R.id.card_day);
		submit = (Button) findViewById(R.id.recharge_submit);
		submit.setOnClickListener(this);
		remark = (TextView) findViewById(R.id.remark);
		String remarkTxt = Globals.agent_tips1;
		if (remarkTxt != null) {
			remark.setText(Html.fromHtml(remarkTxt));
		}
		to_agent_info = (TextView) findViewById(R.id.to_agent_info);
		to_agent_info.setOnClickListener(this);
		order_price = (TextView) findViewById(R.id.order_price);

		this.showProcessBar();
		ProductApi.getProducts(false, new BeeApiCallBack() {

			@Override
			public void onSuccess(final int code, final String msg, final Object result) {
				Recharge.this.closeProcessBar();
				Map<String, List<ProductBean>> map = (Map<String, List<ProductBean>>) result;
				List<ProductBean> _sale_card_list = map.get("sale_card");
				List<ProductBean> _month_card_list = map.get("month_card");
				loadPriceFlowTagLayout(_sale_card_list);
				loadCardFlowTagLayout(_month_card_list);

			}

			@Override
			public void onFailed(final int code, final String msg, final Object result) {
				Recharge.this.closeProcessBar();
				showNetFailDialog(code, msg);

			}
		});
		// Shows the values cached in ProfileTools right away; onResume refreshes them from the
		// server.
		loadAccountData();

		String wxid = ProfileTools.getInstance().getServiceWX();
		TextView service_txt = (TextView) this.findViewById(R.id.service_txt);
		service_txt.setText(
				Html.fromHtml("<font color='#FAC102'>注：</font>需要使用<font color='#92D050'>微信</font>充值的用户请添加客服微信发红包让客服给您代充：微信号" + wxid));
	}

	/**
	 * Builds the price tags from the sale_card list, each labeled with the integer part of its
	 * price, so 49.9 shows as "¥49". A tag is suggested when default_select_balance is set and it
	 * is the first item, or otherwise when its flag is 1; the last suggested product becomes
	 * mSelectProduct.
	 */
	private void loadPriceFlowTagLayout(final List<ProductBean> list) {
		priceFlowTagLayout = (FlowTagLayout) findViewById(R.id.price_flow_layout);
		priceTagAdapter = new TagAdapter(this, R.layout.tag_price_item);
		// single-choice mode
		priceFlowTagLayout.setTagCheckedMode(1);
		priceFlowTagLayout.setAdapter(priceTagAdapter);

		priceFlowTagLayout.setOnTagSelectListener(new OnTagSelectListener() {
			@Override
			public void onItemSelect(final FlowTagLayout parent, final List<Integer> selectedList) {
				if (selectedList != null && selectedList.size() > 0) {
					int position = selectedList.get(0);
					mSelectProduct = list.get(position);
					// Clearing the card layout keeps only one product chosen across both layouts.
					cardFlowTagLayout.clearAllOption();
				} else {
					mSelectProduct = null;
				}
			}
		});

		List<Tag> dataSource = new ArrayList<Tag>();
		for (int i = 0; i < list.size(); ++i) {
			ProductBean page = list.get(i);
			boolean isSuggest = false;
			if (default_select_balance && i == 0) {
				isSuggest = true;
			} else {
				isSuggest = (page.flag == 1);
			}
			Tag tag = new Tag("¥" + (int) page.price, page, true, isSuggest);
			dataSource.add(tag);
			// Later suggested items overwrite earlier ones, and the card list loads after this
			// one, so with default_select_balance false, a flagged price at index 2 and a flagged
			// card at index 0 leave mSelectProduct on the card.
			if (isSuggest) mSelectProduct = page;
		}

		priceTagAdapter.onlyAddAll(dataSource);
	}

	/**
	 * Builds the month card tags labeled by description, passing the layout's width at this moment
	 * to CardAdapter; a card is suggested by flag 1 only when default_select_balance is false.
	 */
	private void loadCardFlowTagLayout(final List<ProductBean> list) {
		cardFlowTagLayout = (FlowTagLayout) findViewById(R.id.card_flow_layout);
		float width = cardFlowTagLayout.getWidth();
		cardTagAdapter = new CardAdapter(this, R.layout.tag_card_item, width);
		// single-choice mode
		cardFlowTagLayout.setTagCheckedMode(1);
		cardFlowTagLayout.setAdapter(cardTagAdapter);

		cardFlowTagLayout.setOnTagSelectListener(new OnTagSelectListener() {
			@Override
			public void onItemSelect(final FlowTagLayout parent, final List<Integer> selectedList) {
				if (selectedList != null && selectedList.size() > 0) {
					int position = selectedList.get(0);
					mSelectProduct = list.get(position);
					// Mirror of the price listener: selecting a card clears any selected price.
					priceFlowTagLayout.clearAllOption();
				} else {
					mSelectProduct = null;
				}
			}
		});

		List<Tag> dataSource = new ArrayList<Tag>();
		for (ProductBean page : list) {
			boolean isSuggest = default_select_balance ? false : page.flag == 1;
			Tag tag = new Tag(page.description, page, true, isSuggest);
			dataSource.add(tag);
			if (isSuggest) mSelectProduct = page;
		}
		cardTagAdapter.onlyAddAll(dataSource);
	}

	/**
	 * Fills the labels from ProfileTools: the balance with two decimals, so 5 shows as "5.00"; a
	 * negative vipLeft shows 0 days, and only a vipLeft of exactly 0 switches to the hour text
	 * using vipLeftHour. The order price is truncated to an int before formatting.
	 */
	private void loadAccountData() {
		currentBalance.setText(String.format("%.2f", ProfileTools.getInstance().getBalance()));
		int days = (int) ProfileTools.getInstance().getLoginBean().vipLeft;
		days = days > 0 ? days : 0;
		String cardDayText = String.format(getString(R.string.text_member_left), days);
		if (ProfileTools.getInstance().getLoginBean().vipLeft == 0) {
			cardDayText = String.format(getString(R.string.text_member_left_hour), ProfileTools.getInstance().getLoginBean().vipLeftHour);
		}
		card_day.setText(cardDayText);
		order_price.setText(String.format(getString(R.string.text_order_price), (int) ProfileTools.getInstance().getIndentPrice()));
	}

	@Override
	protected void initData() {

	}

	@Override
	protected void initView() {

	}

	@Override
	protected void onResume() {
		super.onResume();
		// Re-queries the account each time the screen resumes, for example after paying, and
		// redraws the labels only on success; a failure silently keeps the previous values.
		UserInfoApi.query(ProfileTools.getInstance().getPhoneNumber(), new BeeApiCallBack() {
			@Override
			public void onSuccess(final int code, final String msg, final Object result) {
				loadAccountData();
			}

			@Override
			public void onFailed(final int code, final String msg, final Object result) {
			}
		});
	}

	@Override
	public void onClick(final View view) {

		if (view == submit) {
			// A prepared order is paid again without a new request only when sale_id, order_id and
			// order_info are all non-null.
			if (sale_id != null && order_id != null && order_info != null) {
				askPay(order_info);
			} else if (mSelectProduct != null) {
				amount = mSelectProduct.price;
				// Sale cards take two requests: GetPayInfoApi returns a sale_id for "alipay",
				// which then goes into GetOrderInfoApi; other product types use getMonthOrderInfo
				// with no sale_id.
				if (mSelectProduct.product_type.equals("sale_card")) {
					showProcessBar();
					GetPayInfoApi.getPayInfoApi("alipay", new BeeApiCallBack() {

						@Override
						public void onSuccess(final int code, final String msg, final Object result) {
							if (code == 0) {
								sale_id = (String) result;
								// The title is the app name, '-', and the description; the amount
								// goes as the decimal text of the price, so 30.0 becomes "30.0".
								GetOrderInfoApi.getOrderInfo(sale_id, getString(R.string.app_name) + '-' + mSelectProduct.description, mSelectProduct.description,
										"" + amount, mSelectProduct.id, new BeeApiCallBack() {

											@Override
											public void onSuccess(final int code, final String msg, final Object result) {
												if (code == 0) {
													OrderInfoBean bean = (OrderInfoBean) result;
													order_info = bean.orderInfo;
													// The progress bar stays up here; handleMessage
													// closes it when the payment result arrives.
													askPay(order_info);
												} else {
													// A non-zero code is routed to this callback's
													// onFailed, so it closes the progress bar and shows
													// the same dialog as a network failure.
													onFailed(code, msg, result);
												}
											}

											@Override
											public void onFailed(final int code, final String msg, final Object result) {
												Recharge.this.closeProcessBar();
												showNetFailDialog(code, msg);
											}
										});
							} else {
								onFailed(code, msg, result);
							}
						}

						@Override
						public void onFailed(final int code, final String msg, final Object result) {
							Recharge.this.closeProcessBar();
							showNetFailDialog(code, msg);
						}
					});
				} else {
					showProcessBar();
					GetOrderInfoApi.getMonthOrderInfo(getString(R.string.app_name) + '-' + mSelectProduct.description, mSelectProduct.description, "" + amount,
							mSelectProduct.id, new BeeApiCallBack() {

								@Override
								public void onSuccess(final int code, final String msg, final Object result) {
									if (code == 0) {
										OrderInfoBean bean = (OrderInfoBean) result;
										order_info = bean.orderInfo;
										askPay(order_info);
									} else {
										onFailed(code, msg, result);
									}
								}

								@Override
								public void onFailed(final int code, final String msg, final Object result) {
									Recharge.this.closeProcessBar();
									showNetFailDialog(code, msg);
								}
							});
				}
			} else {
				String[] buttons = new String[] { getString(R.string.button_close) };
				// Neither a price nor a card is selected, so only a dialog asking for a choice is
				// shown and no request is made.
				new MessageDialog(this, "2000", MessageDialog.STYLE_VERTICAL_1, null, "请选择购买方式:充值金额或购买月卡。", buttons).show();

				return;
			}
		} else if (view == to_agent_info) {
			setScreen(34);
		}
	}

	@Override
	public boolean handleMessage(final Message msg) {
		// Only message 1000, posted by askPay after PayTask returns, is handled; every message
		// returns true.
		switch (msg.what) {
		case 1000: {
			closeProcessBar();
			// A null or empty result only closes the progress bar.
			if (TextUtils.isEmpty(pay_result)) return true;
			String status_str = "resultStatus";

			// The result is read as ";"-separated key={value} segments, and the first one starting
			// with "resultStatus" gives the status; "resultStatus={9000};memo={}" yields "9000".
			// If no segment matches, resultStatus stays empty and the failure dialog is shown.
			String[] results = pay_result.split(";");
			String resultStatus = "";
			for (String result : results) {
				if (result.startsWith(status_str)) {
					resultStatus = gatValue(result, status_str);
					break;
				}
			}
			// This status opens the completion screen with the paid amount as "balance" and type
			// 0; "8000" returns quietly with no screen change or dialog, and any other value shows
			// the failed-payment dialog.
			if (TextUtils.equals(resultStatus, "9000")) {
				payed = true;
				Intent rechargeComplete = getIntent(NavigationActivity.SCREEN_RECHARGE_COMPLETE);
				rechargeComplete.putExtra("balance", amount);
				rechargeComplete.putExtra("type", 0);
				setScreen(rechargeComplete);
			} else if (TextUtils.equals(resultStatus, "8000")) {
				return true;
			} else {
				String[] buttons = new String[] { getString(R.string.button_close) };
				new MessageDialog(this, "2000", MessageDialog.STYLE_VERTICAL_1, null, getString(R.string.dialog_message_pay_failed), buttons).show();
			}
			break;
		}
		default:
			break;
		}
		return true;
	}

	/**
	 * Returns the text between key + "={" and the last "}" in content, so "resultStatus={9000}"
	 * with key "resultStatus" gives "9000"; content needs a "}" after the prefix, otherwise
	 * substring throws.
	 */
	private String gatValue(final String content, final String key) {
		String prefix = key + "={";
		return content.substring(content.indexOf(prefix) + prefix.length(), content.lastIndexOf("}"));
	}

	/**
	 * Runs PayTask.pay on a new thread with order_info; the result reaches the UI thread only
	 * through the pay_result field and the 1000 event that handleMessage reads.
	 */
	private void askPay(final String order_info) {
		Runnable payRunnable = new Runnable() {

			@Override
			public void run() {
				// 构造PayTask 对象
				PayTask alipay = new PayTask(Recharge.this);
				// 调用支付接口，获取支付结果
				String result = alipay.pay(order_info, true);
				pay_result = result;
				sendOnUiChangeEvent(1000);
			}
		};
		// 必须异步调用
		Thread payThread = new Thread(payRunnable);
		payThread.start();
	}

}
