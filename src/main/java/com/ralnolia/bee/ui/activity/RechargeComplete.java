/*
 * Shows a receipt after a successful payment: the time from Globals, the account phone number, the
 * paid amount with two decimals and the payment method, plus a button that goes back through
 * onPrevState. The amount and method come from the "balance" and "type" extras Recharge sets, read
 * in initData.
 */
package com.ralnolia.bee.ui.activity;

import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import com.ralnolia.bee.R;
import com.ralnolia.bee.org.tools.Globals;
import com.ralnolia.bee.org.tools.ProfileTools;
import com.ralnolia.bee.ui.base.BaseActivity;

public class RechargeComplete extends BaseActivity implements View.OnClickListener {
	private TextView timeValue;
	private TextView accountValue;
	private TextView balanceValue;
	private TextView paymentValue;
	private Button submit;
	public double balance;
	public int type;

	@Override
	protected void onCreate(final Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.recharge_complete);
		initBanner();
		timeValue = (TextView) findViewById(R.id.recharge_time);
		timeValue.setText(Globals.getDateFormat());
		accountValue = (TextView) findViewById(R.id.recharge_account);
		accountValue.setText(ProfileTools.getInstance().getPhoneNumber());
		balanceValue = (TextView) findViewById(R.id.recharge_balance);
		// balance and type come from initData; until it has run they hold 0.0 and 0, and an amount
		// of 12.5 displays as "12.50".
		balanceValue.setText(String.format("%.2f", balance));
		paymentValue = (TextView) findViewById(R.id.recharge_payment);
		// type 0 is the Alipay payment
		if (type == 0) {
			paymentValue.setText(R.string.text_recharge_type_alipay);
		}
		submit = (Button) findViewById(R.id.recharge_done);
		submit.setOnClickListener(this);

	}

	@Override
	protected void initData() {
		// Missing extras fall back to 0 for both, so a missing type still shows the Alipay label.
		balance = mLastIntent.getDoubleExtra("balance", 0);
		type = mLastIntent.getIntExtra("type", 0);

	}

	@Override
	protected void initView() {

	}

	@Override
	public void onClick(final View view) {

		if (view == submit) {
			onPrevState();
		}
	}

}
