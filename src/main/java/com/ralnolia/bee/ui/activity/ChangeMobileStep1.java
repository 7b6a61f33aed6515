/*
 * First step of changing the phone number: shows the current number from ProfileTools and moves to
 * screen 32 when the button is pressed.
 */
package com.ralnolia.bee.ui.activity;

import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import com.ralnolia.bee.R;
import com.ralnolia.bee.org.tools.ProfileTools;
import com.ralnolia.bee.ui.base.BaseActivity;

public class ChangeMobileStep1 extends BaseActivity {
	private TextView txt_mobile;
	private Button btn_change;

	@Override
	protected void initView() {
	}

	@Override
	protected void initData() {
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.change_mobile_step1);
		initBanner();
		setupUI();
		// loadData writes into txt_mobile, so it must run after setupUI has found the view.
		loadData();
	}

	private void setupUI() {
		txt_mobile = (TextView) findViewById(R.id.txt_mobile);
		btn_change = (Button) findViewById(R.id.btn_change_mobile);
		btn_change.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View view) {
				setScreen(32);
			}
		});
	}

	private void loadData() {
		String text = String.format(getString(R.string.text_current_mobile),
				ProfileTools.getInstance().getPhoneNumber());
		txt_mobile.setText(text);
	}
}
