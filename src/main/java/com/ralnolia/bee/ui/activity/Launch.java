/*
 * Splash screen that waits for the first location fix and then routes the user. onCreate starts
 * LocationService, shows a default service number and fetches app info, which may replace the
 * number and fill the tip strings in Globals. initData asks for permissions and, once they are
 * answered, arms a 15-second timeout; onResume re-arms it unless the permission request is still
 * pending. The first NOTIFY_CODE_LOCATION message stores mLoc, which silences the timeout, and
 * onReceiveLocation either opens the login screen or logs in with the stored phone number. Dialog
 * buttons come back through onDialogClick, keyed by the dialog tag.
 */
package com.ralnolia.bee.ui.activity;

import android.annotation.SuppressLint;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.baidu.location.BDLocation;
import com.ralnolia.bee.R;
import com.ralnolia.bee.api.AppInfoApi;
import com.ralnolia.bee.api.BeeApiCallBack;
import com.ralnolia.bee.api.LoginApi;
import com.ralnolia.bee.entry.LoginBean;
import com.ralnolia.bee.org.listener.OnDialogListener;
import com.ralnolia.bee.org.tools.AppInfoTools;
import com.ralnolia.bee.org.tools.Globals;
import com.ralnolia.bee.org.tools.PhoneTools;
import com.ralnolia.bee.org.tools.ProfileTools;
import com.ralnolia.bee.service.LocationService;
import com.ralnolia.bee.socket.SocketManager;
import com.ralnolia.bee.ui.base.BaseActivityWithExitApp;
import com.ralnolia.bee.ui.base.NavigationActivity;
import com.ralnolia.bee.ui.component.JumpingBeans;
import com.ralnolia.bee.ui.component.MessageDialog;
import com.ralnolia.bee.util.CodeUtil.CmdCode.NotifyMsgCode;
import com.ralnolia.bee.util.Constant;
import com.ralnolia.bee.util.IPermissionsCallback;
import com.ralnolia.bee.util.PermissionUtils;
import com.ralnolia.bee.util.Utils;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 定位完成，自动跳转到主界面
 * */
@SuppressLint("NewApi")
public class Launch extends BaseActivityWithExitApp implements
        OnDialogListener {
    /**
     * Animates dots after the status text; rebuilt on every onResume and stopped in onPause.
     */
    private JumpingBeans jumpingBean;
    /**
     * Set once by the first location message; after that, later location messages and the timeout
     * dialog are ignored.
     */
    private BDLocation mLoc;
    /**
     * Static, so its value outlives a single Launch instance. initData clears it before asking for
     * permissions and the permission callback sets it again, so onResume does not arm the timeout
     * while the request is pending.
     */
    public static boolean allowShowTimeoutTip = true;
    private static final int MSG_TIMEOUT = 1;
    /**
     * 15 000 ms, counted from the last time the timeout was armed.
     */
    private static final int DELAY_TIME = 15 * 1000;
    private LinearLayout serviceManager;
    private TextView service;
    private TextView service_wx;
    /**
     * Created during activity construction, so it runs on the main thread; it only handles
     * MSG_TIMEOUT.
     */
    @SuppressLint("HandlerLeak")
    private Handler handler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            switch (msg.what) {
                case MSG_TIMEOUT:
                    // Shown only while no location has arrived. Once handleNotifyMessage stores
                    // mLoc, the timeout does nothing. The buttons are exit and settings, and
                    // onDialogClick maps position 2 to location settings.
                    if (!isFinishing() && mLoc == null) {
                        String[] buttons = {getString(R.string.button_sure_and_exit),
                                getSettingText()};
                        MessageDialog dialog = new MessageDialog(
                                Launch.this,
                                "1000",
                                MessageDialog.STYLE_HORIZONTAL_2, null,
                                getString(R.string.dialog_message_location_for_home_no_signal), buttons);
                        dialog.setOnDialogListener(Launch.this);
                        dialog.show();
                    }
                    break;
                default:
                    break;
            }

        }
    };

    @Override
    protected void initData() {
        // The timer is armed from the permission answer, whatever grantedCount is. If the request
        // throws before the callback runs, the exception is dropped and allowShowTimeoutTip stays
        // false, so onResume will not arm the timeout.
        try {
            allowShowTimeoutTip = false;
            PermissionUtils.getPermissionUtils().requestToUserPermission(9, Launch.this,
                    new IPermissionsCallback() {
                        @Override
                        public void onResult(int grantedCount) {
                            allowShowTimeoutTip = true;
                            // Removing first keeps at most one timeout pending, so stacked
                            // messages cannot show the dialog twice.
                            if (handler.hasMessages(MSG_TIMEOUT)) {
                                handler.removeMessages(MSG_TIMEOUT);
                            }
                            handler.sendEmptyMessageDelayed(MSG_TIMEOUT,
                                    DELAY_TIME);
                        }
                    });
        } catch (Exception e) {
        }
    }

    @Override
    protected void initView() {
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // 不是任务根且由桌面图标启动时，直接结束本界面
        if (!this.isTaskRoot()) {
            Intent intent = getIntent();
            String intentAction = intent.getAction();
            if (intent.hasCategory(Intent.CATEGORY_LAUNCHER) && intentAction != null && intentAction.equals(Intent.ACTION_MAIN)) {
                this.finish();
                // Returning here skips the layout, the service start and all view lookups; Android
                // then moves straight to onDestroy, which only touches the handler.
                return;
            }
        }

        setContentView(R.layout.launch);

        Intent locService = new Intent(this, LocationService.class);
        locService.setAction(Constant.ACTION_START_LOCSERVICE);
        // From Android O on the service is started as a foreground service; older versions use a
        // plain start.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            startForegroundService(locService);
        } else {
            startService(locService);
        }

        serviceManager = (LinearLayout) findViewById(R.id.login_service_number_manager);
        service = (TextView) findViewById(R.id.login_service_number);
        // Hidden until showServiceNumber makes it visible, which showServiceNum does straight away
        // with the default number.
        serviceManager.setVisibility(View.GONE);
        service_wx = (TextView) findViewById(R.id.login_service_wx);

        showServiceNum();
    }

    /**
     * Each call shows the row, sets the text and replaces the click listener, so dialing always
     * uses the last number shown.
     */
    private void showServiceNumber(String number) {
        serviceManager.setVisibility(View.VISIBLE);
        service.setText(number);
        service.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                PhoneTools.dial(getApplicationContext(), number);
            }
        });
    }

    private void showServiceNum() {
        // The default number stays unless the app info reply has code 0 and a service_number key.
        showServiceNumber("4000000000");
        AppInfoApi.getAppInfo(new BeeApiCallBack() {
            @Override
            public void onSuccess(int code, String msg, Object result) {
                if (code == 0) {
                    JSONObject info = (JSONObject) result;

                    // Each key is optional and copied on its own; the number and the service_wx
                    // value are also saved in ProfileTools, while the tips go to Globals for other
                    // screens such as IntroduceAgent. A JSONException skips the keys after the one
                    // that failed.
                    try {
                        if (info.has("service_number")) {
                            String servicenum = info.getString("service_number");
                            ProfileTools.getInstance().setServiceNumber(servicenum);
                            showServiceNumber(servicenum);
                        }
                        if (info.has("service_wx")) {
                            String servicewx = info.getString("service_wx");
                            ProfileTools.getInstance().setServiceWX(servicewx);
                            service_wx.setText(servicewx);
                        }
                        if(info.has("agent_tips1")) {
                            Globals.agent_tips1 = info.getString("agent_tips1");
                        }
                        if(info.has("agent_tips2")) {
                            Globals.agent_tips2 = info.getString("agent_tips2");
                        }
                        if(info.has("withdrawal_tips")) {
                            Globals.withdrawal_tips = info.getString("withdrawal_tips");
                        }
                    } catch (JSONException e) {

                    }
                }

            }

            // On failure the default number and any earlier Globals values are left as they are.
            @Override
            public void onFailed(int code, String msg, Object result) {

            }
        });
    }

    /**
     * Decodes the drawable resource id, compresses it as JPEG at quality 100 and writes the bytes
     * to the file at url, replacing its content; write errors are only printed.
     */
    public void drawableTofile(int id,String url) {
        File file=new File(url);
        Bitmap bmp= BitmapFactory.decodeResource(getResources(),id);
        ByteArrayOutputStream bos = new ByteArrayOutputStream();
        bmp.compress(Bitmap.CompressFormat.JPEG, 100, bos);
        //以上代码，将Drawable文件添加并压缩至ByteArrayOutputStream字节输出流
        byte[] bitmapdata = bos.toByteArray();
        //Convert bitmap to byte array
        //将数据转化为到byte[]数组
        try (FileOutputStream fos = new FileOutputStream(file)) {
            fos.write(bitmapdata);
        } catch (FileNotFoundException e) {
            e.printStackTrace();
        } catch (IOException e) {
            e.printStackTrace();
        }
    }

    @Override
    protected void onResume() {
        super.onResume();
        TextView text = (TextView) findViewById(R.id.launch_tx);
        text.setText(R.string.text_gps_location);
        // Rebuilt on every resume, since onPause stops the animation.
        jumpingBean = JumpingBeans.with(text).appendJumpingDots().build();

        // While the permission request is pending, its callback arms the timeout instead.
        if (!Launch.allowShowTimeoutTip) {
            return;
        }
        //定位15s超时没有定位成功，提示打开GPS定位
        if (handler.hasMessages(MSG_TIMEOUT)) {
            handler.removeMessages(MSG_TIMEOUT);
        }
        handler.sendEmptyMessageDelayed(MSG_TIMEOUT, DELAY_TIME);
    }

    @Override
    protected void onPause() {
        super.onPause();
        // jumpingBean is always set here because onResume runs before every onPause.
        jumpingBean.stopJumping();
    }


    @Override
    public boolean handleNotifyMessage(Message msg) {
        switch (msg.what) {
            // 定位完成
            case NotifyMsgCode.NOTIFY_CODE_LOCATION:
                // Only the first location is used; later ones return at once, so login runs at
                // most once per instance.
                if (null != mLoc) {
                    return false;
                }
                mLoc = (BDLocation) msg.obj;
                onReceiveLocation(mLoc);
                break;
            default:
                break;
        }
        return false;
    }

    @Override
    protected void onDestroy() {
        // Drops a pending timeout so the dialog is not built for a destroyed activity.
        if (handler != null && handler.hasMessages(MSG_TIMEOUT)) {
            handler.removeMessages(MSG_TIMEOUT);
        }
        super.onDestroy();
    }

    @Override
    public void finish() {
        super.finish();
        // Also asks PermissionUtils to dismiss its dialog for this activity, on every finish path
        // including the early one in onCreate.
        PermissionUtils.getPermissionUtils().dismissDialog(this);
    }

    @Override
    public void onDialogClick(String tag, int position, String value) {
        // Tag 1000 is the timeout dialog, where any position other than 2 finishes and exits. Tag
        // 11000 is the re-login dialog. Tags such as 10000000 match neither branch, so
        // onDialogClick does nothing for them.
        if (tag.equals("1000")) {
            if (position == 2) {
                jumpToSetLocation();
            } else {
                finish();
                exit();
            }
        } else if (tag.equals("11000")) {
            // Clears the stored profile and stops the socket before showing the login screen.
            ProfileTools.getInstance().logout();
            SocketManager.getSocketManager(this).stopWork();
            setScreen(NavigationActivity.SCREEN_LOGIN, true);
        }
    }

    public void onReceiveLocation(BDLocation location) {
        // Without a stored phone number there is nothing to log in with, so the login screen
        // opens; otherwise the fix is sent with the number, coordinates as strings, city, version
        // code and device info.
        if (TextUtils.isEmpty(ProfileTools.getInstance().getPhoneNumber())) {
            setScreen(NavigationActivity.SCREEN_LOGIN, true);
        } else {
            LoginApi.login(ProfileTools.getInstance().getPhoneNumber(), null, location
                            .getLongitude() + "", location.getLatitude() + "",
                    location.getCity(), location.getCityCode(), AppInfoTools
                            .getAppVersionCode(this) + "", Utils.getDeviceInfo(), new BeeApiCallBack() {
                        @Override
                        public void onSuccess(int code, String msg, Object result) {
                            // Code 0 stores the returned login data and phone number, then opens
                            // the home screen.
                            if (code == 0) {
                                LoginBean bean = (LoginBean) result;
                                ProfileTools.getInstance().setLoginBean(bean);
                                ProfileTools.getInstance().setPhoneNumber(bean.phone_number);
                                setScreen(NavigationActivity.SCREEN_HOME, true);
                            } else if (code == 10 || code == 11 || code == 12
                                    || code == 23 || code == 102) {
                                if (!isFinishing()) {
                                    String event = "11000";
                                    String button = getString(R.string.button_re_login);
                                    String[] buttons = {button};
                                    MessageDialog dialog = new MessageDialog(
                                            Launch.this, event,
                                            MessageDialog.STYLE_VERTICAL_1, null,
                                            msg, buttons);
                                    dialog.setOnDialogListener(Launch.this);
                                    dialog.show();
                                }
                            } else if (code == 24){
                                if(!isFinishing()){
                                    String[] buttons = {
                                            getString(R.string.button_close)
                                    };
                                    MessageDialog dialog = new MessageDialog(
                                            Launch.this,
                                            "10000000",
                                            MessageDialog.STYLE_VERTICAL_1, null,
                                            getString(R.string.dialog_message_not_in_service),
                                            buttons);
                                    dialog.show();
                                }
                            } else {
                                if (!isFinishing()) {
                                    String[] buttons = {
                                            getString(R.string.button_close)
                                    };
                                    // Any other code adds the request values to the failure text,
                                    // e.g. p:<phone>, lon:<lon>, lat:<lat>, city:<city>,
                                    // cityCode:<code>, v:<version>, info:<device>.
                                    String request = "p:" + ProfileTools.getInstance().getPhoneNumber()
                                            + ", lon:" + location.getLongitude()
                                            + ", lat:" + location.getLatitude()
                                            + ", city:" + location.getCity()
                                            + ", cityCode:" + location.getCityCode()
                                            + ", v:" + AppInfoTools.getAppVersionCode(Launch.this)
                                            + ", info:" + Utils.getDeviceInfo();
                                    MessageDialog dialog = new MessageDialog(
                                            Launch.this,
                                            "10000000",
                                            MessageDialog.STYLE_VERTICAL_1, null,
                                            getString(R.string.dialog_message_request_failed) + "\n" + request,
                                            buttons);
                                    dialog.show();
                                }
                            }
                        }

                        @Override
                        public void onFailed(int code, String msg, Object result) {
                            // Transport failures go to the shared network error dialog with the
                            // code and message.
                            showNetFailDialog(code,msg);
                        }

                    });
        }
    }
}
