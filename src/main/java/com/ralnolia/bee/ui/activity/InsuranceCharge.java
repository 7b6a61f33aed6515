/*
 * Collects the insured person's name and ID number, pays for an insurance product through the
 * Alipay SDK, and then swaps the form for a completion view. onCreate reads amount, product and
 * date from the launching intent. Without year insurance, the submit click validates the input,
 * asks the user to confirm it in a dialog, uploads it and then requests order info. With year
 * insurance, it fetches pay info first and then order info. askPay runs the payment off the UI
 * thread and leaves the result string in pay_result for handleMessage.
 */
package com.ralnolia.bee.ui.activity;

import android.content.Intent;
import android.os.Bundle;
import android.os.Message;
import android.text.TextUtils;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;
import android.widget.Toast;

import com.alipay.sdk.app.PayTask;
import com.ralnolia.bee.R;
import com.ralnolia.bee.api.BeeApiCallBack;
import com.ralnolia.bee.api.GetOrderInfoApi;
import com.ralnolia.bee.api.GetPayInfoApi;
import com.ralnolia.bee.api.UploadUserIdApi;
import com.ralnolia.bee.entry.OrderInfoBean;
import com.ralnolia.bee.org.listener.OnDialogListener;
import com.ralnolia.bee.org.tools.ProfileTools;
import com.ralnolia.bee.ui.base.BaseActivity;
import com.ralnolia.bee.ui.component.IdCardEditText;
import com.ralnolia.bee.ui.component.MessageDialog;
import com.ralnolia.bee.util.IDCardValidate;

/**
 * 保险支付界面
 * 
 */
public class InsuranceCharge extends BaseActivity implements View.OnClickListener {
	/**
	 * Raw result string written by the payment thread in askPay and parsed in handleMessage; null
	 * or empty means there is nothing to report.
	 */
	private String pay_result;
	/**
	 * Assigned only from the pay-info response in the year-insurance branch of onClick; the other
	 * branch sends whatever value the field holds.
	 */
	private String sale_id;
	private String order_info;
	private String order_id;
	/**
	 * Set once a payment returns 9000; after that, submit only shows the completion view again
	 * instead of paying a second time.
	 */
	private boolean payed;

	private double amount = 0;
	private String product = "";
	private String date = "";

	private Button submit;
	private EditText insuranceName;
	private IdCardEditText insuranceId;

	@Override
	protected void initView() {

	}

	@Override
	protected void initData() {

	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.insurance_charge);
		initBanner();

		Intent intent = getIntent();
		if (intent != null) {
			try {
				// amount is parsed first, so a missing or non-numeric extra throws before product
				// and date are read, leaving all three at their defaults of 0 and empty strings.
				amount = Double.parseDouble(intent.getStringExtra("amount"));
				product = intent.getStringExtra("product");
				date = intent.getStringExtra("date");
			} catch (Exception e) {
			}
		}
		insuranceName = (EditText) findViewById(R.id.insurance_name);
		insuranceId = (IdCardEditText) findViewById(R.id.insurance_id);
		insuranceName.setText(ProfileTools.getInstance().getInsuranceName());
		insuranceId.setText(ProfileTools.getInstance().getIdNumber());
		submit = (Button) findViewById(R.id.recharge_submit);

		submit.setOnClickListener(this);

	}

	@Override
	public void onClick(View v) {
		if (v == submit) {
			if (payed) {
				chargeSuccess();
				return;
			}
			// Without year insurance, the identity must be validated and uploaded before an order
			// is requested; with it, the flow goes straight to pay info.
			if(!ProfileTools.getInstance().isYearInsurance()){
				final String name = insuranceName.getText().toString();
				final String idcard = insuranceId.getIdCardText();
				if (TextUtils.isEmpty(name)) {
					Toast.makeText(this, "请输入姓名。", Toast.LENGTH_LONG).show();
					return;
				}

				if (TextUtils.isEmpty(idcard)) {
					Toast.makeText(this, "请输入身份证号。", Toast.LENGTH_LONG).show();
					return;
				}

				// validate_effective returns the input unchanged when the number passes; any other
				// return value is taken as the error text and shown as a toast.
				String  err = IDCardValidate.validate_effective(idcard);
				if (!idcard.equals(err)) {
					Toast.makeText(this, err, Toast.LENGTH_LONG).show();
					return;
				}
				String[] buttonText = { getString(R.string.dialog_button_alter), getString(R.string.button_confirm) };
				MessageDialog dialog = new MessageDialog(this, "1000", MessageDialog.STYLE_HORIZONTAL_2, null, String.format(getString(R.string.text_confirm_info),name,idcard), buttonText);
				dialog.setOnDialogListener(new OnDialogListener() {

					@Override
					public void onDialogClick(String tag, int position, String value) {
						// Only position == 2 starts the upload; any other value does nothing here.
						if(position==2){
							showProcessBar();
							UploadUserIdApi.uploadUserId(name, idcard, new BeeApiCallBack() {

								@Override
								public void onSuccess(int code, String msg, Object data) {
									if (code == 0) {
										// The order is requested only after the identity upload
										// returns code 0; product fills both product arguments,
										// and amount is sent as text.
										GetOrderInfoApi.getInsuranceOrderInfo(sale_id, product, product, String.valueOf(amount), new BeeApiCallBack() {

											@Override
											public void onSuccess(int code, String msg, Object data) {
												if (code == 0) {
													OrderInfoBean mOrderInfo = (OrderInfoBean) data;
													order_info = mOrderInfo.orderInfo;
													askPay(mOrderInfo.orderInfo);
												} else {
													onFailed(code, msg, data);
												}
											}

											@Override
											public void onFailed(int code, String msg, Object data) {
												closeProcessBar();
												showNetFailDialog(code, msg);
											}

										});

									} else {
										// A non-zero code is routed into onFailed, so both kinds
										// of failure close the progress bar and show the same
										// dialog.
										onFailed(code, msg, data);
									}
								}

								@Override
								public void onFailed(int code, String msg, Object data) {
									closeProcessBar();
									showNetFailDialog(code, msg);
								}
							});
						}
					}
				});

				dialog.show();
				
			}else{
				showProcessBar();
				GetPayInfoApi.getPayInfoApi("alipay", new BeeApiCallBack() {

					@Override
					public void onSuccess(int code, String msg, Object data) {
						// The sale id from the pay-info response is passed into the order request
						// that follows; any other status is a failure.
						if (code != 0) {
							onFailed(code, msg, data);
							return;
						}
						sale_id = (String) data;
						GetOrderInfoApi.getInsuranceOrderInfo(sale_id, product, product, String.valueOf(amount), new BeeApiCallBack() {

							@Override
							public void onSuccess(int code, String msg, Object data) {
								if (code == 0) {
									OrderInfoBean mOrderInfo = (OrderInfoBean) data;
									askPay(mOrderInfo.orderInfo);
								} else {
									onFailed(code, msg, data);
								}
							}

							@Override
							public void onFailed(int code, String msg, Object data) {
								closeProcessBar();
								showNetFailDialog(code, msg);
							}

						});
					}

					@Override
					public void onFailed(int code, String msg, Object data) {
						closeProcessBar();
						showNetFailDialog(code, msg);
					}
				});
			}
			
		}
	}

	/**
	 * Hides the form layout and shows the completion layout with the date from the intent; its
	 * done button leaves through onPrevState.
	 */
	private void chargeSuccess() {
		findViewById(R.id.insurance_charge_ll).setVisibility(View.GONE);
		findViewById(R.id.insurance_charge_com_ll).setVisibility(View.VISIBLE);
		TextView dateTx = (TextView) findViewById(R.id.insurance_recharge_date);
		dateTx.setText(date);
		findViewById(R.id.recharge_done).setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				onPrevState();

			}
		});
	}

	@Override
	public boolean handleMessage(Message msg) {
		switch (msg.what) {
		case 1000:
			closeProcessBar();
			// The progress bar is closed in every case; if the payment thread left no result,
			// nothing else happens.
			if (TextUtils.isEmpty(pay_result)) {
				return true;
			}
			// The result is a ';'-separated list of key={value} parts; the first part that starts
			// with resultStatus supplies the code, and retCode stays empty if no part does.
			String[] results = pay_result.split(";");
			String retCode = "";
			for (String result : results) {
				if (result.startsWith("resultStatus")) {
					retCode = gatValue(result, "resultStatus");
					break;
				}
			}
			// 9000 marks the order paid and shows completion, and 8000 leaves the screen
			// unchanged. Any other code, including an empty one, opens a failure dialog.
			if (TextUtils.equals(retCode, "9000")) {
				payed = true;
				chargeSuccess();
			} else if (TextUtils.equals(retCode, "8000")) {

			} else {
				String[] buttonText = { getString(R.string.button_close), };
				MessageDialog mDialog = new MessageDialog(this, "2000", MessageDialog.STYLE_VERTICAL_1, null, getString(R.string.dialog_message_pay_failed), buttonText);
				mDialog.show();
			}
			break;

		default:
			break;
		}

		return true;
	}

	/**
	 * Returns the text between key={ and the last closing brace. For example, content
	 * "resultStatus={9000}" with key "resultStatus" gives "9000".
	 */
	private String gatValue(String content, String key) {
		String prefix = key + "={";
		return content.substring(content.indexOf(prefix) + prefix.length(), content.lastIndexOf("}"));
	}

	/**
	 * The blocking pay call runs on a new thread; it stores its result in pay_result and then
	 * sends event 1000, the case that handleMessage processes.
	 */
	private void askPay(final String order_info) {

		Runnable payRunnable = new Runnable() {
			@Override
			public void run() {
				// 构造PayTask 对象
				PayTask alipay = new PayTask(InsuranceCharge.this);

				pay_result = alipay.pay(order_info, true);
				sendOnUiChangeEvent(1000);

			}
		};

		// 必须异步调用
		Thread payThread = new Thread(payRunnable);
		payThread.start();
	}

}
