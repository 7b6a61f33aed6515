/*
 * Contact screen: initView shows a service phone number and a service_wx value taken from
 * ProfileTools, with fixed defaults when either one is null or empty. It also links the phone row
 * to the dialler and the submit button to feedback sending. Non-empty feedback goes to FeedbackApi
 * with a progress bar; code 0 closes the screen, and any other result shows the network error
 * dialog.
 */
package com.ralnolia.bee.ui.activity;

import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.ralnolia.bee.R;
import com.ralnolia.bee.api.BeeApiCallBack;
import com.ralnolia.bee.api.FeedbackApi;
import com.ralnolia.bee.org.tools.PhoneTools;
import com.ralnolia.bee.org.tools.ProfileTools;
import com.ralnolia.bee.ui.base.BaseActivity;
import com.ralnolia.bee.ui.component.MessageDialog;

/**
 * 联系我们 and 反馈
 *
 */
public class ContactUS extends BaseActivity implements View.OnClickListener {

	private TextView service;
	private TextView service_wx;
    private LinearLayout serviceManager;
    private LinearLayout businessManager;
    private LinearLayout feedbackView;
    private EditText feedback;
    private Button submit;

    @Override
    protected void initView() {
        setContentView(R.layout.contact_us);
        initBanner(); // 设置动态头部
        // The fallback applied below happens before the number is displayed, so the dialler
        // receives the default whenever the profile has no number.
        String number = ProfileTools.getInstance().getServiceNumber();

        // 电话的点击事件
        serviceManager = (LinearLayout) findViewById(R.id.contact_us_service_number_manager);

        if (number==null||number.equals("")) {
           number = "4000000000";
        }
        serviceManager.setOnClickListener(this);
        service = (TextView) findViewById(R.id.contact_us_service_number);
        service.setText(number);

        String wx=ProfileTools.getInstance().getServiceWX();

        if (wx==null||wx.equals("")){
            wx = "WX4000000000";
        }

        service_wx = (TextView) findViewById(R.id.contact_us_service_wx_number);
        service_wx.setText(wx);

		// 问题反馈
		feedbackView = (LinearLayout) findViewById(R.id.feedback_view);
        feedback = (EditText) findViewById(R.id.contact_us_feedback);
        submit =  (Button) findViewById(R.id.contact_us_submit);
        submit.setOnClickListener(this);
    }

    @Override
    protected void initData() {

    }
    /**
     * button点击事件
     */
    @Override
    public void onClick(View view) {
        if (view == submit) {
            String content = feedback.getText().toString().trim();
            if (content == null || content.equals("")) {
                String[] buttons = {getString(R.string.button_close)};
                new MessageDialog(this, "1000", MessageDialog.STYLE_VERTICAL_1, null,
                        getString(R.string.dialog_message_empty_feedback), buttons).show();
            } else {
                // On success the bar is not closed here before finish; closeProcessBar runs only
                // on the failure path.
                showProcessBar();
                FeedbackApi.feedback(content, new BeeApiCallBack() {
                    @Override
                    public void onSuccess(int code, String msg, Object data) {
                        // Only result code 0 closes the screen; any other code shows the error.
                        if (code == 0) {
                            finish();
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
        }
        else if (view == serviceManager)
        {
           // Dials whatever the label shows, which is the profile number or its default.
           PhoneTools.dial(getApplicationContext(),service.getText().toString());
        }
    }
}
