/*
 * Second step of changing the phone number. The code button requests a change_phone security code
 * for the entered number and starts a countdown in handleMessage that keeps the button locked
 * until count reaches zero. The OK button checks the number and code, then calls UpdatePhone with
 * the stored old number and moves to screen 33 on result code 0.
 */
package com.ralnolia.bee.ui.activity;

import android.os.Bundle;
import android.os.Message;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;

import com.ralnolia.bee.R;
import com.ralnolia.bee.api.BeeApiCallBack;
import com.ralnolia.bee.api.GetSecurityCodeApi;
import com.ralnolia.bee.api.UpdatePhone;
import com.ralnolia.bee.org.tools.ProfileTools;
import com.ralnolia.bee.ui.base.BaseActivity;
import com.ralnolia.bee.ui.component.MessageDialog;

public class ChangeMobileStep2 extends BaseActivity {
	private EditText edit_region;
	private EditText edit_mobile;
	private EditText edit_vcode;
	private Button getValidateCode;
	private Button btn_ok;
	/**
	 * Countdown ticks left before the code button can be used again; it is reset to 60 when it
	 * reaches zero.
	 */
	private int count = 60;
	/**
	 * True while a countdown runs; getSecurityCode does nothing while it is set.
	 */
	private boolean isGet;
	private String phoneNumber;

	@Override
	protected void initView() {
	}

	@Override
	protected void initData() {
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.change_mobile_step2);
		initBanner();
		setupUI();
		loadData();
	}

	private void setupUI() {
		edit_region = (EditText) findViewById(R.id.edit_region);
		// A null KeyListener stops keyboard input, so the region field is display-only.
		edit_region.setKeyListener(null);

		edit_mobile = (EditText) findViewById(R.id.edit_mobile);
		edit_vcode = (EditText) findViewById(R.id.edit_vcode);

		getValidateCode = (Button) findViewById(R.id.btn_vcode);
		getValidateCode.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View view) {
				getSecurityCode();
			}
		});

		btn_ok = (Button) findViewById(R.id.btn_ok);
		btn_ok.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View view) {
				save();
			}
		});
	}

	private void loadData() {
	}

	private void getSecurityCode() {
		if (!isGet) {
			String phoneNumber = edit_mobile.getText().toString().trim();
			// Only lengths below 11 are refused here, while save requires exactly 11.
			if (phoneNumber == null || phoneNumber.length() < 11) {
				showError(getString(R.string.dialog_message_wrong_phone_number));
				return;
			}
			showProcessBar();
			GetSecurityCodeApi.getSecurityCode(phoneNumber, "change_phone",
					new BeeApiCallBack() {
						@Override
						public void onSuccess(int resultCode, String resultDesc,
								Object result) {
							closeProcessBar();
							if (resultCode == 0) {
								ChangeMobileStep2.this.phoneNumber = (String) result;
							}
						}

						@Override
						public void onFailed(int httpCode, String errorMsg,
								Object errorObj) {
							closeProcessBar();
							showNetFailDialog(httpCode, errorMsg);
						}
					});
			// Set right after the request is sent rather than in the callback, so the lock and
			// countdown start even if the request fails.
			isGet = true;
			// Posts message 1000, the code handleMessage counts down on.
			sendOnUiChangeEvent(1000, 1000);
		}
	}

	@Override
	public boolean handleMessage(Message msg) {
		if (msg.what == 1000) {
			// Trace from 60: the first tick shows 59 and the 59th shows 1. The 60th reaches 0,
			// which clears isGet, resets count to 60 and restores the button text.
			--count;
			if (count == 0) {
				isGet = false;
				count = 60;
				getValidateCode.setText(R.string.text_get_validate_code);
			} else {
				getValidateCode.setText(String.valueOf(count) + " "
						+ getString(R.string.text_later_validate_code));
				sendOnUiChangeEvent(1000, 1000);
			}
		}
		// Returns true for every message, not only for 1000.
		return true;
	}

	private void save() {
		// The stored current number is sent as the old number, so the user never types it.
		String oldPhoneNumber = ProfileTools.getInstance().getPhoneNumber();
		final String phoneNumberTemp = edit_mobile.getText().toString().trim();
		String securityCodeTemp = edit_vcode.getText().toString().trim();

		if (phoneNumberTemp == null || phoneNumberTemp.length() != 11) {
			showError(getString(R.string.dialog_message_wrong_phone_number));
			return;
		}

		if (securityCodeTemp == null || securityCodeTemp.length() < 6) {
			showError(getString(R.string.dialog_message_get_security_code));
			return;
		}

		if (securityCodeTemp == null || securityCodeTemp.length() < 6) {
			showError(getString(R.string.dialog_message_wrong_security_code));
			return;
		}

		showProcessBar(getString(R.string.progress_message_upload));
		UpdatePhone.updatePhone(oldPhoneNumber, phoneNumberTemp, securityCodeTemp,
				new BeeApiCallBack() {
					@Override
					public void onSuccess(int resultCode, String resultDesc,
							Object result) {
						if (resultCode == 0) {
							closeProcessBar();
							setScreen(33);
						} else {
							closeProcessBar();
							showError(resultDesc);
						}
					}

					@Override
					public void onFailed(int httpCode, String errorMsg,
							Object errorObj) {
						closeProcessBar();
						showNetFailDialog(httpCode, errorMsg);
					}
				});
	}

	/**
	 * One-button dialog used for validation errors and non-zero result codes on this screen;
	 * network failures go to showNetFailDialog instead.
	 */
	private void showError(String message) {
		String[] buttons = { getString(R.string.button_close) };
		MessageDialog dialog = new MessageDialog(this,
				"1000", MessageDialog.STYLE_VERTICAL_1, null,
				message, buttons);
		dialog.show();
	}
}
