/*
 * Lets the user edit their nickname. initView fills the field from the cached login bean. The save
 * click either shows an empty-name dialog or sends the trimmed name through ProfileApi, and on
 * result code 0 it updates the cached nick_name and closes the screen.
 */
package com.ralnolia.bee.ui.activity;

import android.text.TextUtils;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;

import com.ralnolia.bee.R;
import com.ralnolia.bee.api.BeeApiCallBack;
import com.ralnolia.bee.api.ProfileApi;
import com.ralnolia.bee.org.tools.ProfileTools;
import com.ralnolia.bee.ui.base.BaseActivity;
import com.ralnolia.bee.ui.component.MessageDialog;

public class ChangeName extends BaseActivity implements View.OnClickListener {
	private EditText name;
	private Button save;

	@Override
	protected void initView() {
		setContentView(R.layout.change_name);
		initBanner();

		name = (EditText) findViewById(R.id.change_name);
		name.setText(ProfileTools.getInstance().getLoginBean().nick_name);
		// Places the cursor after the prefilled name.
		name.setSelection(name.getText().length());

		save = (Button) findViewById(R.id.change_name_save);
		save.setOnClickListener(this);
	}

	@Override
	protected void initData() {
	}

	@Override
	public void onClick(View view) {
		if (view == save) {
			// Trimmed, so a name of only spaces is treated as empty.
			final String value = name.getText().toString().trim();
			if (TextUtils.isEmpty(value)) {
				String[] buttons = { getString(R.string.button_close) };
				MessageDialog dialog = new MessageDialog(this,
						"1000", MessageDialog.STYLE_VERTICAL_1,
						null, getString(R.string.dialog_message_empty_name),
						buttons);
				dialog.show();
			} else {
				showProcessBar(getString(R.string.progress_message_upload));
				ProfileApi.changeName(value, new BeeApiCallBack() {
					@Override
					public void onSuccess(int resultCode, String resultDesc,
							Object result) {
						closeProcessBar();
						if (resultCode == 0) {
							// Updates the cached bean so later reads through ProfileTools see the
							// new name without a reload; a non-zero code leaves both the cache and
							// the screen unchanged.
							ProfileTools.getInstance().getLoginBean().nick_name = value;
							ChangeName.this.finish();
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
		}
	}
}
