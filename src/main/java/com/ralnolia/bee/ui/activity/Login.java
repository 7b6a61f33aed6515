/*
 * Runs the phone-number login screen: the user enters a number and an SMS code, agrees to the
 * terms, and a login request is sent with the device's location, app version code and device info.
 * The code button starts a 60-second countdown: handleMessage consumes message 1000, updates the
 * label and schedules the next tick. The location comes from the cache or a started location
 * service when the intent carries relogin "true", or from location notifications in
 * handleNotifyMessage. Without a location, login shows a dialog offering location settings. A
 * successful login stores the profile and opens the home screen.
 */
package com.ralnolia.bee.ui.activity;

import android.content.Intent;
import android.os.Build;
import android.os.Bundle;
import android.os.Message;
import android.text.SpannableString;
import android.text.method.LinkMovementMethod;
import android.text.style.UnderlineSpan;
import android.view.View;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.baidu.location.BDLocation;
import com.ralnolia.bee.R;
import com.ralnolia.bee.api.BeeApiCallBack;
import com.ralnolia.bee.api.GetSecurityCodeApi;
import com.ralnolia.bee.api.LoginApi;
import com.ralnolia.bee.entry.LoginBean;
import com.ralnolia.bee.org.listener.OnDialogListener;
import com.ralnolia.bee.org.tools.AppInfoTools;
import com.ralnolia.bee.org.tools.PhoneTools;
import com.ralnolia.bee.org.tools.ProfileTools;
import com.ralnolia.bee.service.LocationService;
import com.ralnolia.bee.ui.base.BaseActivityWithExitApp;
import com.ralnolia.bee.ui.base.NavigationActivity;
import com.ralnolia.bee.ui.component.MessageDialog;
import com.ralnolia.bee.util.Cache;
import com.ralnolia.bee.util.CodeUtil.CmdCode.NotifyMsgCode;
import com.ralnolia.bee.util.Constant;
import com.ralnolia.bee.util.Utils;

public class Login extends BaseActivityWithExitApp implements View.OnClickListener, OnDialogListener {

    private EditText phone;
    private EditText validate;
    private TextView getValidateCode;
    private CheckBox agree;
    private TextView terms;
    private Button login;

    /**
     * True from the moment a code is requested until the countdown reaches zero; while it is set,
     * taps on the code button are ignored.
     */
    private boolean isGet;
    /**
     * Seconds left in the countdown. It is decremented once per tick and reset to 60 when it
     * reaches zero.
     */
    private int count = 60;

    private boolean isLogin;
    private String phoneNumberTemp;
    private String securityCodeTemp;
    private LinearLayout serviceManager;
    private TextView service;

    private String phoneNumber;

    /**
     * First location received. handleNotifyMessage keeps it once set, and its longitude, latitude,
     * city and city code go into the login request.
     */
    private BDLocation mLoc;

    @Override
    protected void initData() {

    }

    @Override
    protected void initView() {

    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.login);
        initBanner();
        phone = findViewById(R.id.login_phone);
        validate = findViewById(R.id.login_validate_code);
        getValidateCode = findViewById(R.id.login_get_validate_code);
        getValidateCode.setOnClickListener(this);
        agree = findViewById(R.id.login_agree_tc);
        // The terms box starts checked, so login is only blocked if the user unchecks it.
        agree.setChecked(true);
        terms = findViewById(R.id.login_terms);

        if (terms != null) {
            String string = terms.getText().toString();
            SpannableString ss = new SpannableString(string);
            // Underlines the whole terms text. The click listener opens the terms page in the web
            // page screen.
            ss.setSpan(new UnderlineSpan(), 0, ss.length(), 0);
            terms.setText(ss);
            terms.setMovementMethod(LinkMovementMethod.getInstance());
            terms.setOnClickListener(this);
        }

        login = findViewById(R.id.login_submit);
        login.setOnClickListener(this);
        String number = ProfileTools.getInstance().getServiceNumber();
        serviceManager = findViewById(R.id.login_service_number_manager);

        // Falls back to a built-in number when the profile has no service number, whether null or
        // empty.
        if (number == null || number.equals(""))
            number = "4001234567";

        serviceManager.setOnClickListener(this);

        service = findViewById(R.id.login_service_number);
        service.setText(number);

        if (getIntent() != null) {
            Intent intent = getIntent();
            // Only a relogin intent reads the cached location. If none is cached, the location
            // service is started so that a location notification can fill mLoc later.
            if (intent != null && "true".equals(intent.getStringExtra("relogin"))) {
                if (Cache.getCache().getLocation() != null) {
                    mLoc = Cache.getCache().getLocation();
                } else {
                    Intent locationServiceIntent = new Intent(this, LocationService.class);
                    locationServiceIntent.setAction(Constant.ACTION_START_LOCSERVICE);

                    // Android 8.0 and later restrict starting background services, so the
                    // foreground-service variant is used there.
                    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
                        startForegroundService(locationServiceIntent);
                    } else {
                        startService(locationServiceIntent);
                    }

                }
            }
        }
    }

    @Override
    protected void onResume() {
        super.onResume();
        checkLocationService();
    }

    @Override
    public void onClick(View view) {
        if (view == login) {
            phoneNumberTemp = phone.getText().toString().trim();
            securityCodeTemp = validate.getText().toString().trim();

            // After trimming, the phone number must be at least 11 characters and the code at
            // least 6: no code asks for one, a shorter one is wrong. Longer input is not rejected
            // here.
            if ((phoneNumberTemp == null) || (phoneNumberTemp.length() < 11)) {
                showError(getString(R.string.dialog_message_wrong_phone_number));
                return;
            } else if ((securityCodeTemp == null) || (securityCodeTemp.length() == 0)) {
                showError(getString(R.string.dialog_message_get_security_code));
                return;
            } else if ((securityCodeTemp == null) || (securityCodeTemp.length() < 6)) {
                showError(getString(R.string.dialog_message_wrong_security_code));
                return;
            }

            if (!agree.isChecked()) {
                showError(getString(R.string.dialog_message_agree_terms));
                return;
            }

            // The login request is only sent once a location is known. Otherwise the dialog tagged
            // "5000" offers confirm and settings buttons, and onDialogClick handles the choice.
            if (mLoc != null) {
                showProcessBar(getString(R.string.progress_message_login));
                LoginApi.login(phoneNumberTemp, securityCodeTemp,
                        String.valueOf(mLoc.getLongitude()), String.valueOf(mLoc.getLatitude()), mLoc.getCity(), mLoc.getCityCode(),
                        String.valueOf(AppInfoTools.getAppVersionCode(this)), Utils.getDeviceInfo(), new BeeApiCallBack() {
                            @Override
                            public void onSuccess(int status, String message, Object result) {
                                // 0 stores the login bean and phone number, then moves to Home.
                                // 10 to 12 show the server's own message, 24 shows the
                                // not-in-service text, and anything else shows a generic failure.
                                closeProcessBar();
                                switch (status) {
                                    case 0:
                                        // On status 0 the result is a LoginBean. The stored phone
                                        // number comes from the bean, not from the text the user
                                        // typed.
                                        LoginBean bean = (LoginBean) result;
                                        ProfileTools.getInstance().setLoginBean(bean);
                                        ProfileTools.getInstance().setPhoneNumber(bean.phone_number);
                                        setScreen(NavigationActivity.SCREEN_HOME, true);
                                        break;
                                    case 10:
                                    case 11:
                                    case 12:
                                        // The response can arrive after the user has left the
                                        // screen, and a dialog cannot be shown on a finishing
                                        // activity.
                                        if (!isFinishing()) {
                                            String[] buttons = {getString(R.string.button_close)};
                                            MessageDialog dialog = new MessageDialog(Login.this, "10000000", MessageDialog.STYLE_VERTICAL_1, null, message, buttons);
                                            dialog.show();
                                        }
                                        break;
                                    case 24:
                                        if (!isFinishing()) {
                                            String[] buttons = {getString(R.string.button_close)};
                                            new MessageDialog(Login.this, "10000000", MessageDialog.STYLE_VERTICAL_1, null, getString(R.string.dialog_message_not_in_service), buttons).show();
                                        }
                                        break;
                                    default:
                                        if (!isFinishing()) {
                                            String[] buttons = {getString(R.string.button_close)};
                                            MessageDialog dialog = new MessageDialog(Login.this, "10000000", MessageDialog.STYLE_VERTICAL_1, null, getString(R.string.dialog_message_request_failed), buttons);
                                            dialog.show();
                                        }
                                        break;
                                }
                            }

                            @Override
                            public void onFailed(int status, String message, Object result) {
                                closeProcessBar();
                                // Transport-level failures use the base class's network failure
                                // dialog with the status and message.
                                showNetFailDialog(status, message);
                            }
                        });
            } else {
                if (!isFinishing()) {
                    String[] buttons = {getString(R.string.button_confirm), getSettingText()};
                    MessageDialog dialog = new MessageDialog(this, "5000", MessageDialog.STYLE_HORIZONTAL_2, null, getString(R.string.dialog_message_location_for_home_no_gps), buttons);
                    dialog.setOnDialogListener(this);
                    dialog.show();
                }
                isLogin = true;
            }
        } else if (view == getValidateCode) {
            if (!isGet) {
                String number = phone.getText().toString().trim();
                // Same 11-character minimum as login, so no code is requested for an obviously
                // short number.
                if (number == null || number.length() < 11) {
                    showError(getString(R.string.dialog_message_wrong_phone_number));
                    return;
                }
                showProcessBar();
                GetSecurityCodeApi.getSecurityCode(number, "login",
                        new BeeApiCallBack() {
                            @Override
                            public void onSuccess(int status, String message, Object result) {
                                closeProcessBar();
                                switch (status) {
                                    case 0:
                                        phoneNumber = (String) result;
                                        break;
                                }
                            }

                            @Override
                            public void onFailed(int status, String message, Object result) {
                                closeProcessBar();
                                showNetFailDialog(status, message);
                            }
                        });
                // The lock and countdown start when the request is sent, not when it succeeds.
                // Even a failed request keeps the button locked for the full 60 seconds.
                isGet = true;
                // Schedules message 1000, the tick that handleMessage counts down.
                sendOnUiChangeEvent(1000, 1000);
            }
        } else if (view == terms) {
            // 服务条款
            String fileName = "terms_v1";
            // Opens the web page screen with the terms page URL and the terms title as extras.
            Intent intent = getIntent(NavigationActivity.SCREEN_WEB_PAGE);
            intent.putExtra("url", "http://app.example/phone/" + fileName + ".html");
            intent.putExtra("title", getString(R.string.title_terms));
            setScreen(intent);
        } else if (view == serviceManager) {
            // 拨打客服电话
            PhoneTools.dial(getApplicationContext(), service.getText().toString());
        }
    }

    @Override
    public boolean handleMessage(Message msg) {
        // Trace: count starts at 60. The first tick makes it 59, shows "59 " plus the later text,
        // and schedules another tick. After 60 ticks count hits 0, the label returns to its normal
        // text, isGet is cleared and count is reset to 60 for the next request.
        if (msg.what == 1000) {
            count--;
            if (count == 0) {
                isGet = false;
                count = 60;
                getValidateCode.setText(R.string.text_get_validate_code);
            } else {
                getValidateCode.setText(String.valueOf(count) + " " + getString(R.string.text_later_validate_code));
                sendOnUiChangeEvent(1000, 1000);
            }
        }
        return true;
    }

    /**
     * Shows a single close-button dialog tagged "1000" with the given text. No listener is
     * attached, so nothing else runs when it is closed.
     */
    private void showError(String error) {
        String[] buttons = {getString(R.string.button_close)};
        MessageDialog dialog = new MessageDialog(Login.this, "1000", MessageDialog.STYLE_VERTICAL_1, null, error, buttons);
        dialog.show();
    }

    @Override
    public boolean handleNotifyMessage(Message msg) {
        switch (msg.what) {
            case NotifyMsgCode.NOTIFY_CODE_LOCATION:
                // The notification's object is the location. Only the first one is kept, so later
                // fixes do not change what login sends.
                BDLocation loc = (BDLocation) msg.obj;
                if (mLoc == null) {
                    mLoc = loc;
                }
                break;
        }
        return false;
    }

    @Override
    public void onDialogClick(String tag, int position, String value) {
        // "5000" is the no-location dialog, whose buttons are confirm and then the settings text.
        // Position 2 is therefore the settings button and opens the location settings.
        if (tag.equals("5000")) {
            if (position == 2) {
                jumpToSetLocation();
            }
        }
    }
}
