/*
 * Runs the app's main map screen. It shows the device location on a Baidu map, shows network and
 * GPS status, and starts the order flow. Pressing the start button runs an order-eligibility
 * check. If the check passes, an order dialog collects SMS, skin, charge-ratio and charge-mode
 * choices, then opens the order screen with those values as intent extras. Every MessageDialog is
 * created with a string tag, and each click comes back through onDialogClick, which branches on
 * that tag and the button position. The "home_state" preference file stores panel flags and daily
 * date stamps, so the app-list report and the ad fetch each run at most once per day. onResume
 * re-arms a GPS timeout message and onPause cancels it.
 */
package com.ralnolia.bee.ui.activity;

import android.annotation.SuppressLint;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.drawable.Drawable;
import android.net.NetworkInfo;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.Html;
import android.text.TextUtils;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.animation.AlphaAnimation;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.view.animation.LinearInterpolator;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RadioGroup;
import android.widget.RelativeLayout;
import android.widget.ScrollView;
import android.widget.TextView;
import android.widget.Toast;

import com.baidu.location.BDLocation;
import com.baidu.mapapi.map.BaiduMap;
import com.baidu.mapapi.map.MapStatus;
import com.baidu.mapapi.map.MapStatusUpdate;
import com.baidu.mapapi.map.MapStatusUpdateFactory;
import com.baidu.mapapi.map.MapView;
import com.baidu.mapapi.map.MyLocationData;
import com.baidu.mapapi.model.LatLng;
import com.ralnolia.bee.R;
import com.ralnolia.bee.api.AdsApi;
import com.ralnolia.bee.api.BeeApiCallBack;
import com.ralnolia.bee.api.CheckCanOrderApi;
import com.ralnolia.bee.api.LoginApi;
import com.ralnolia.bee.api.MessageCenterApi;
import com.ralnolia.bee.api.ReportAppsApi;
import com.ralnolia.bee.api.StartOrderSendApi;
import com.ralnolia.bee.entry.AdBean;
import com.ralnolia.bee.entry.AdsBean;
import com.ralnolia.bee.entry.ChargeMode;
import com.ralnolia.bee.entry.LoginBean;
import com.ralnolia.bee.entry.MessageBean;
import com.ralnolia.bee.org.listener.OnDialogListener;
import com.ralnolia.bee.org.tools.AppInfoTools;
import com.ralnolia.bee.org.tools.ChargeModeTools;
import com.ralnolia.bee.org.tools.DeviceGPSTools;
import com.ralnolia.bee.org.tools.Globals;
import com.ralnolia.bee.org.tools.ProfileTools;
import com.ralnolia.bee.socket.SocketManager;
import com.ralnolia.bee.ui.base.BaseActivityWithExitApp;
import com.ralnolia.bee.ui.base.NavigationActivity;
import com.ralnolia.bee.ui.component.AdsDialog;
import com.ralnolia.bee.ui.component.MessageDialog;
import com.ralnolia.bee.ui.component.SwitchView.SwitchView;
import com.ralnolia.bee.util.Cache;
import com.ralnolia.bee.util.CodeUtil.CmdCode.NotifyMsgCode;
import com.ralnolia.bee.util.IPermissionsCallback;
import com.ralnolia.bee.util.LogUtil;
import com.ralnolia.bee.util.MIUIUtils;
import com.ralnolia.bee.util.PermissionUtils;
import com.ralnolia.bee.util.PickerUtil;
import com.ralnolia.bee.util.PreferensesUtil;
import com.ralnolia.bee.util.Utils;
import com.ralnolia.bee.util.network.NetworkManager;
import com.ralnolia.bee.util.network.NetworkObserver;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.List;

import javax.microedition.khronos.opengles.GL10;

public class Home extends BaseActivityWithExitApp implements View.OnClickListener, OnDialogListener {

    /**
     * Message code that onResume posts with a 15000 ms delay. When it arrives and there is still
     * no cached location, the handler shows the location dialog.
     */
    private static final int MSG_TIMEOUT = 0x01;
    private MapView mapView;
    private TextView titleTx;
    private LinearLayout titleLL;
    /**
     * Time in milliseconds of the last back press that showed the exit toast. onKeyDown compares
     * the current time against it.
     */
    private long mExitTime;

    private Button start;// 立即开始
    private TextView openLocation;// 打开定位
    private TextView openNetwork;// 打开网络
    private TextView openPermission;
    private ImageView myLocation;
    private Button changeMileage;// 更换起步里程
    private LinearLayout overstepLayout;
    private Button changeOverstepMileage;// 更换超程里程

    private TextView mileage;
    private TextView overstepMileage;
    private Button openInsurance;
    private ImageView charge;
    private ImageView ads;

    private ImageButton action_bar_agent;
    private ImageButton action_bar_share;
    private ImageButton action_bar_more;
    private ImageButton action_bar_history;

    private LinearLayout startLayout;
    private CheckBox startBt;
    private CheckBox jumpBt;
    private ImageView bgImage;

    private Button message;
    private Button balance;
    private Button setting;
    private Button routePlan;
    /**
     * Preference store named "home_state". It holds the "start", "jump" and "guide" flags and the
     * "apps" and "ads" date stamps.
     */
    private PreferensesUtil utils;
    private BaiduMap mapController;
    private MyLocationData locationData;
    /**
     * Order dialog built by showIndentDialog2. onResume dismisses it and sets it to null when the
     * eligibility recheck does not return code 0.
     */
    private MessageDialog indentDialog;
    /**
     * Charge mode chosen for the next order. The confirm button refuses to continue while it is
     * null, and the picker callback replaces it.
     */
    private ChargeMode currentMode;
    /**
     * When true, the next location notification re-centres the map, and the flag is then cleared
     * so later updates leave the map alone.
     */
    private boolean isRefreshCurrentPoint;

    /**
     * Non-null while the order dialog's content view is live. onResume checks it to decide whether
     * to rerun the eligibility check, and refreshIndentDialogData returns early when it is null.
     */
    private ScrollView indentDialogView;


    /**
     * Handles only the GPS timeout. The message is queued in onResume and removed in onPause, so
     * it can fire only while the screen is in the foreground.
     */
    @SuppressLint("HandlerLeak")
    private Handler handler = new Handler() {

        public void handleMessage(Message msg) {
            switch (msg.what) {
                case MSG_TIMEOUT:
                    // A cached location means a fix arrived within the timeout, so no dialog is
                    // needed.
                    if (Cache.getCache().getLocation() != null) {
                        break;
                    } else {
                        // Skips the dialog when the activity is finishing, because showing a
                        // dialog then would target a closing window.
                        if (!isFinishing()) {
                            String[] texts = new String[] {getString(R.string.button_confirm), getSettingText()};
                            // The tag "5000" routes the click to onDialogClick, where position 2
                            // (the settings button) calls jumpToSetLocation.
                            MessageDialog dialog = new MessageDialog(Home.this, "5000", MessageDialog.STYLE_HORIZONTAL_2, null,
                                    getString(R.string.dialog_message_location_for_home_no_gps), texts);
                            dialog.setOnDialogListener(Home.this);
                            dialog.show();
                        }
                    }
                    break;
                default:
                    break;
            }
        }

    };

    /**
     * Registers the network observer and the GPS status receiver, and onDestroy unregisters both.
     * The permission request uses code 9, and its callback ignores the granted count.
     */
    @Override
    protected void initData() {
        // The manager is initialised with this context before the observer is registered, so the
        // observer is attached to a ready manager.
        NetworkManager.getInstance().initialized(this);
        NetworkManager.getInstance().registerNetworkObserver(mNetworkObserver);
        // Each GPS on/off broadcast is passed to updateLocationStatus, which recolours the
        // location button at once.
        DeviceGPSTools.getInstance(this).initReceiver(this, new DeviceGPSTools.GPSStatusListener() {
            @Override
            public void statusChange(boolean status) {
                updateLocationStatus(status);
            }
        });
        PermissionUtils.getPermissionUtils().requestToUserPermission(9, Home.this, new IPermissionsCallback() {
            @Override
            public void onResult(int grantedCount) {
            }
        });
    }

    @Override
    protected void initView() {
    }


    /**
     * Builds the screen in a fixed order. It binds the map and its callbacks, binds the views,
     * applies the skin, restores the panel states, starts the daily reports and finally shows the
     * first-run guide.
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.home);

        // When a crash indent is stored in the profile, the indent screen is opened straight away.
        if (ProfileTools.getInstance().getCrashIndent() != null) {
            setScreen(NavigationActivity.SCREEN_INDENT);
        }
        LogUtil.d("Home", "ismiui = " + MIUIUtils.isMIUI());
        utils = new PreferensesUtil(this, "home_state");
        bgImage = (ImageView) findViewById(R.id.map_bg);
        mapView = (MapView) findViewById(R.id.home_map);
        // A placeholder image covers the map, and the map stays invisible until either render
        // callback swaps the two.
        bgImage.setVisibility(View.VISIBLE);
        mapView.setVisibility(View.INVISIBLE);
        mapView.showScaleControl(false);
        mapView.showZoomControls(false);
        // Runs when rendering finishes and makes the swap, but only if it has not already
        // happened.
        mapView.getMap().setOnMapRenderCallbadk(new BaiduMap.OnMapRenderCallback() {

            @Override
            public void onMapRenderFinished() {
                mapView.setVisibility(View.VISIBLE);
                bgImage.setVisibility(View.GONE);
            }
        });
        // The frame callback wraps the swap in runOnUiThread because view visibility can only be
        // changed on the UI thread.
        mapView.getMap().setOnMapDrawFrameCallback(new BaiduMap.OnMapDrawFrameCallback() {

            @Override
            public void onMapDrawFrame(final MapStatus mapStatus) {
                runOnUiThread(new Runnable() {

                    @Override
                    public void run() {
                        mapView.setVisibility(View.VISIBLE);
                        bgImage.setVisibility(View.GONE);
                    }
                });
            }

            // The GL variant of the frame callback is left empty, so only the MapStatus variant
            // performs the swap.
            @Override
            public void onMapDrawFrame(GL10 gl10, MapStatus mapStatus) {

            }
        });
        // Once the map has loaded, it is centred on the cached location if one exists. Without a
        // cached location the map keeps its default view.
        mapView.getMap().setOnMapLoadedCallback(new BaiduMap.OnMapLoadedCallback() {

            @Override
            public void onMapLoaded() {
                BDLocation loc = Cache.getCache().getLocation();
                if (loc != null) {
                    setCurrentLocation(loc);
                }
            }
        });
        titleLL = (LinearLayout) findViewById(R.id.home_title_ll);

        // The location layer must be enabled for the setMyLocationData calls in setCurrentLocation
        // to draw anything.
        mapController = mapView.getMap();
        mapController.setMyLocationEnabled(true);
        myLocation = (ImageView) findViewById(R.id.home_my_location);
        myLocation.setOnClickListener(this);
        start = (Button) findViewById(R.id.home_start);
        start.setOnClickListener(this);
        changeMileage = (Button) findViewById(R.id.home_change_mileage);
        changeMileage.setOnClickListener(this);
        overstepLayout = (LinearLayout) findViewById(R.id.overstepLayout);
        changeOverstepMileage = (Button) findViewById(R.id.home_change_overstep_mileage);
        changeOverstepMileage.setOnClickListener(this);

        message = (Button) findViewById(R.id.home_message);
        message.setOnClickListener(this);
        balance = (Button) findViewById(R.id.home_insufficient_balance);
        balance.setOnClickListener(this);
        setting = (Button) findViewById(R.id.home_setting);
        setting.setOnClickListener(this);
        routePlan = (Button) findViewById(R.id.home_route_plan);
        routePlan.setOnClickListener(this);

        mileage = (TextView) findViewById(R.id.home_init_mileage);
        overstepMileage = (TextView) findViewById(R.id.home_init_overstep_mileage);
        // The mileage is cast to int before display, so a stored 8.0f is shown as "8" followed by
        // the unit, and any fraction is dropped.
        mileage.setText(String.valueOf((int) Globals.getChangeMileage()) + "公里");
        overstepMileage.setText(String.valueOf((int) Globals.getChangeOverstepMileage()) + "公里");

        openInsurance = (Button) findViewById(R.id.home_insurance);
        // setCompoundDrawables draws using the drawable's bounds, so the icon is given a margin24
        // square first. Without bounds it would not appear.
        Drawable setDrawable = getResources().getDrawable(R.mipmap.insurance_icon);
        setDrawable.setBounds(0, 0, getResources().getDimensionPixelOffset(R.dimen.margin24), getResources().getDimensionPixelOffset(R.dimen.margin24));
        openInsurance.setCompoundDrawablePadding(getResources().getDimensionPixelOffset(R.dimen.margin4));
        openInsurance.setCompoundDrawables(setDrawable, null, null, null);
        openInsurance.setOnClickListener(this);

        openInsurance.setVisibility(View.VISIBLE);

        openNetwork = (TextView) findViewById(R.id.home_network_btn);
        openNetwork.setOnClickListener(this);
        openLocation = (TextView) findViewById(R.id.home_location_btn);
        openLocation.setOnClickListener(this);
        openPermission = (TextView) findViewById(R.id.home_permission_btn);
        openPermission.setOnClickListener(this);
        charge = (ImageView) findViewById(R.id.home_charge_btn);
        charge.setOnClickListener(this);
        ads = (ImageView) findViewById(R.id.home_ads_btn);
        ads.setOnClickListener(this);

        startLayout = (LinearLayout) findViewById(R.id.home_start_layout);
        startBt = (CheckBox) findViewById(R.id.home_start_handle_bt);
        jumpBt = (CheckBox) findViewById(R.id.home_jump_handle_bt);
        startBt.setOnClickListener(this);
        jumpBt.setOnClickListener(this);

        // An empty stored skin falls back to the default skin string.
        String skin = ProfileTools.getInstance().getHomeSkin();
        if (TextUtils.isEmpty(skin)) {
            skin = getString(R.string.text_setting_skin_default);
        }
        // setSkin restyles the start, setting and insurance buttons, so it must run after those
        // buttons are bound above.
        setSkin(skin);
        initBanner();
        titleTx = (TextView) findViewById(R.id.home_action_tx);
        // A zero-duration slide-out with fillAfter hides a panel instantly when its saved flag is
        // false.
        Animation outLeftAnim = AnimationUtils.loadAnimation(this, R.anim.slide_out_left);
        outLeftAnim.setFillAfter(true);
        outLeftAnim.setDuration(0);
        /**
         * 根据缓存插件状态是否选中
         */
        if (utils.getBoolean("start", true) == false) {
            // Both flags default to true, so on first launch both panels are visible and both
            // checkboxes are checked.
            startLayout.startAnimation(outLeftAnim);
        } else {
            startBt.setChecked(true);
        }

        // Same restore as above, for the overstep-mileage panel and the "jump" flag.
        if (utils.getBoolean("jump", true) == false) {
            overstepLayout.startAnimation(outLeftAnim);
        } else {
            jumpBt.setChecked(true);
        }

        // GPS tracking starts only when GPS is already enabled. Otherwise onResume shows the
        // location dialog instead.
        if (isGPSEnable()) {
            DeviceGPSTools.getInstance(this).start(null);
        }

        // The app list is uploaded only when the saved "apps" stamp differs from today's
        // "yyyy-MM-dd" string. The stamp is saved only on code 0, so a failed upload is retried
        // the next time the activity is created.
        SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd");
        String yyMMd = utils.getString("apps");
        LogUtil.d(TAG, "date = " + yyMMd);
        if (!sdf.format(new Date()).equals(yyMMd)) {
            String data = Utils.getAllApk(this);
            ReportAppsApi.reportApps(data, new BeeApiCallBack() {

                @Override
                public void onSuccess(int code, String msg, Object obj) {
                    if (code == 0) {
                        SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd");
                        utils.saveString("apps", sdf.format(new Date()));
                    }
                }

                @Override
                public void onFailed(int code, String msg, Object obj) {
                }
            });
        }

        /**
         * 广告
         */
        if (!sdf.format(new Date()).equals(utils.getString("ads"))) {
            // Ads are fetched at most once per day, guarded by the "ads" stamp, which is saved
            // only on code 0. The ad dialog opens immediately only when autoShow is true.
            AdsApi.getAds(this, new BeeApiCallBack() {
                
                @Override
                public void onSuccess(int code, String msg, Object obj) {
                    if (code == 0) {
                        SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd");
                        utils.saveString("ads", sdf.format(new Date()));
                        AdsBean ad = (AdsBean) obj;
                        if (ad.autoShow) {
                            showAdDialog(ad.ads);
                        }
                    }
                }
                
                @Override
                public void onFailed(int code, String msg, Object obj) {
                    
                }
            });
        }
        
        // The guide overlay appears on the first launch only: the "guide" flag reads false, the
        // overlay is shown, and the flag is saved as true. Tapping the overlay hides it.
        final RelativeLayout guide = (RelativeLayout) this.findViewById(R.id.guide);
        guide.setOnClickListener(new View.OnClickListener() {
            
            @Override
            public void onClick(View v) {
                guide.setVisibility(View.GONE);
            }
        });
        if (!utils.getBoolean("guide")) {
            guide.setVisibility(View.VISIBLE);
            utils.saveBoolean("guide", true);
        } else {
            guide.setVisibility(View.GONE);
        }
    }

    /**
     * Shows the low-balance button only when there are no free orders left, the user is not VIP
     * and the balance is at most 6. For example, a balance of 0 shows the zero-balance text, 4.5
     * shows the general text, and 6.5 hides the button. onResume calls it each time.
     */
    private void showRechargeTips() {
        int gift_use_total = ProfileTools.getInstance().getLoginBean().gift_use_total;
        double balancePrice = ProfileTools.getInstance().getBalance();
        boolean isVip = ProfileTools.getInstance().getLoginBean().isVip;

        if (gift_use_total <= 0 && !isVip && balancePrice <= 6) {
            balance.setVisibility(View.VISIBLE);
            balance.setText(getString((balancePrice == 0) ? R.string.button_insufficient_balance_zero : R.string.button_insufficient_balance));
        } else {
            balance.setVisibility(View.GONE);
        }
    }

    /**
     * Removes the current title views and inflates one of three title layouts, restyling the
     * buttons and the bottom bar to match. Only the default branch binds the four action-bar
     * buttons, so with the other skins those fields stay null, which onResume checks.
     */
    private void setSkin(String skin) {
        titleLL.removeAllViews();
        if (skin.equals(getString(R.string.text_setting_skin_didi))) {
            RelativeLayout root = (RelativeLayout) LayoutInflater.from(this).inflate(R.layout.home_title_didi, titleLL, false);
            TextView txmap = (TextView) root.findViewById(R.id.home_map_tx);
            Drawable orangeLine = getResources().getDrawable(R.drawable.orange_line);
            // Gives the orange underline a 200 by 6 pixel box, because setCompoundDrawables needs
            // explicit bounds.
            orangeLine.setBounds(0, 0, 200, 6);
            txmap.setCompoundDrawables(null, null, null, orangeLine);
            titleLL.addView(root);

            setting.setBackgroundResource(R.drawable.white_bg_orange_border);
            setting.setTextColor(Color.parseColor("#FDC000"));
            findViewById(R.id.home_bottom_ll).setBackgroundColor(Color.parseColor("#F8F9F8"));
        } else if (skin.equals(getString(R.string.text_setting_skin_edai))) {
            RelativeLayout root = (RelativeLayout) LayoutInflater.from(this).inflate(R.layout.home_title_edai, titleLL, false);
            titleLL.addView(root);

            start.setBackgroundResource(R.drawable.blue_bg);
            setting.setBackgroundResource(R.drawable.green_bg);
            openInsurance.setBackgroundResource(R.drawable.blue_bg);
            findViewById(R.id.home_bottom_ll).setBackgroundColor(Color.parseColor("#000000"));
        } else {
            RelativeLayout root = (RelativeLayout) LayoutInflater.from(this).inflate(R.layout.home_title_default, titleLL, false);
            titleLL.addView(root);

            findViewById(R.id.home_bottom_ll).setBackgroundColor(Color.parseColor("#000000"));

            action_bar_more = (ImageButton) root.findViewById(R.id.action_bar_more);
            action_bar_share = (ImageButton) root.findViewById(R.id.action_bar_share);
            action_bar_agent = (ImageButton) root.findViewById(R.id.action_bar_agent);
            action_bar_history = (ImageButton) root.findViewById(R.id.action_bar_history);
            action_bar_more.setOnClickListener(this);
            action_bar_share.setOnClickListener(this);
            action_bar_agent.setOnClickListener(this);
            action_bar_history.setOnClickListener(this);

            // The share and agent buttons are shown only to users whose login bean marks them as
            // an agent.
            if (ProfileTools.getInstance().getLoginBean().is_bee_agent) {
                action_bar_share.setVisibility(View.VISIBLE);
                action_bar_agent.setVisibility(View.VISIBLE);
            } else {
                action_bar_share.setVisibility(View.GONE);
                action_bar_agent.setVisibility(View.GONE);
            }
        }
    }

    /**
     * Dispatches clicks by comparing view identity with the bound fields. The action-bar fields
     * are null for non-default skins and so never match.
     */
    @Override
    public void onClick(View v) {
        if (v == start) {
            // The optional login refresh runs asynchronously and nothing waits for it. The
            // eligibility check below may therefore run with the profile's previous login bean.
            checkLocationService();
            if (ProfileTools.getInstance().needUpdateChargeValue()) {
                BDLocation initLocation = Cache.getCache().getLocation();
                if (initLocation != null) {
                    LoginApi.login(ProfileTools.getInstance().getPhoneNumber(), null, "" + initLocation.getLongitude(), "" + initLocation.getLatitude(), initLocation.getCity(),
                            initLocation.getCityCode(), "" + AppInfoTools.getAppVersionCode(this), Utils.getDeviceInfo(), new BeeApiCallBack() {

                                @Override
                                public void onSuccess(int code, String msg, Object obj) {
                                    if (code == 0) {
                                        LoginBean lb = (LoginBean) obj;
                                        ProfileTools.getInstance().setLoginBean(lb);
                                    }
                                }

                                @Override
                                public void onFailed(int code, String msg, Object obj) {

                                }
                            });
                }
            }
            try {
                // Continues only when GPS is on and location permission is granted. Otherwise the
                // tagged "5000" location dialog is shown.
                if (DeviceGPSTools.getInstance(this).isGPSEnabled() && PermissionUtils.getPermissionUtils().checkLocationPermission(this)) {
                    this.showProcessBar();
                    String user_id = ProfileTools.getInstance().getLoginBean().user_id;
                    String phone = ProfileTools.getInstance().getPhoneNumber();
                    // A response of code 0 opens the order dialog. In onFailed, code 19 opens the
                    // recharge dialog tagged "1000", code 1 opens the login dialog tagged "6000",
                    // and any other code shows the generic failure dialog. The progress bar is
                    // closed on every path.
                    CheckCanOrderApi.exec(user_id, phone, new BeeApiCallBack() {
                        
                        @Override
                        public void onSuccess(int code, String msg, Object obj) {
                            closeProcessBar();
                            if (code == 0) {
                                showIndentDialog2();
                            } else {
                                Home.this.showNetFailDialog(code, msg);
                            }
                        }
                        
                        @Override
                        public void onFailed(int code, String msg, Object obj) {
                            closeProcessBar();
                            if (code == 19) {// 余额不足
                                showRechargeDialog(false);
                            } else if (code == 1) {// 未登录
                                showLoginDialog(msg);
                            } else {
                                Home.this.showNetFailDialog(code, msg);
                            }
                        }
                    });
                } else {
                    String[] texts = new String[] {getString(R.string.button_confirm), getSettingText()};
                    MessageDialog dialog = new MessageDialog(Home.this, "5000", MessageDialog.STYLE_HORIZONTAL_2, null,
                            getString(R.string.dialog_message_location_for_home), texts);
                    dialog.setOnDialogListener(Home.this);
                    dialog.show();
                }
            } catch (Exception e) {
            }

        } else if (v == changeMileage) {
            // The tag "3000" dialog offers three choices. onDialogClick maps positions 1, 2 and 3
            // to 5, 8 and 10.
            String[] texts = new String[] {getString(R.string.button_change_mileage_05), getString(R.string.button_change_mileage_08), getString(R.string.button_change_mileage_10)};
            MessageDialog dialog = new MessageDialog(this, "3000", MessageDialog.STYLE_VERTICAL_3, null,
                    getString(R.string.dialog_message_confirm_change), texts);
            dialog.setOnDialogListener(this);
            dialog.show();
        } else if (v == changeOverstepMileage) {
            // The tag "4000" dialog offers two choices. onDialogClick maps position 1 to 5 and any
            // other position to 10.
            String[] texts = new String[] {getString(R.string.button_change_overstep_mileage_05), getString(R.string.button_change_overstep_mileage_10)};
            MessageDialog dialog = new MessageDialog(this, "4000", MessageDialog.STYLE_HORIZONTAL_2_DIFFERENT, null,
                    getString(R.string.dialog_message_confirm_change_overstep_mileage), texts);
            dialog.setOnDialogListener(this);
            dialog.show();
        } else if (v == message) {
            this.setScreen(NavigationActivity.SCREEN_MESSAGE);
        } else if (v == balance) {
            this.setScreen(NavigationActivity.SCREEN_RECHARGE);
        } else if (v == myLocation) {
            // Re-centres the map on the last cached location.
            setCurrentLocation(Cache.getCache().getLocation());
        } else if (v == setting) {
            setScreen(NavigationActivity.SCREEN_SETTINGS);
        } else if (v == routePlan) {
            setScreen(51);
        } else if (v == startBt) {
            // Toggles the start panel. The checkbox has already changed state when onClick runs,
            // so isChecked gives the new state. That state is saved under "start", and the panel
            // slides in or out over 750 ms.
            Animation inLeftAnim = AnimationUtils.loadAnimation(this, R.anim.slide_in_left);
            inLeftAnim.setFillAfter(true);
            inLeftAnim.setRepeatCount(0);
            inLeftAnim.setDuration(750);
            Animation outLeftAnim = AnimationUtils.loadAnimation(this, R.anim.slide_out_left);
            outLeftAnim.setFillAfter(true);
            inLeftAnim.setRepeatCount(0);
            outLeftAnim.setDuration(750);

            if (startBt.isChecked()) {
                utils.saveBoolean("start", true);
                startLayout.startAnimation(inLeftAnim);
            } else {
                utils.saveBoolean("start", false);
                startLayout.startAnimation(outLeftAnim);

            }
        } else if (v == jumpBt) {
            // Same toggle for the overstep panel, saved under "jump".
            Animation inLeftAnim = AnimationUtils.loadAnimation(this, R.anim.slide_in_left);
            inLeftAnim.setFillAfter(true);
            inLeftAnim.setRepeatCount(0);
            inLeftAnim.setDuration(750);
            Animation outLeftAnim = AnimationUtils.loadAnimation(this, R.anim.slide_out_left);
            outLeftAnim.setFillAfter(true);
            inLeftAnim.setRepeatCount(0);
            outLeftAnim.setDuration(750);

            if (jumpBt.isChecked()) {
                utils.saveBoolean("jump", true);
                overstepLayout.startAnimation(inLeftAnim);
            } else {
                utils.saveBoolean("jump", false);
                overstepLayout.startAnimation(outLeftAnim);

            }
        } else if (v == openInsurance) {
            setScreen(26);
        } else if (v == ads) {
            // Reads the ad JSON stored in the "ads" preference file under today's date string and
            // parses it. The dialog opens only when parsing reports code 0.
            PreferensesUtil util = new PreferensesUtil(this, "ads");
            SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd");
            String json = util.getString(sdf.format(new Date()));
            AdsApi.parseData(json, new BeeApiCallBack() {

                @Override
                public void onSuccess(int code, String msg, Object obj) {
                    if (code == 0) {
                        AdsBean bean = (AdsBean) obj;
                        showAdDialog(bean.ads);
                    }
                }

                @Override
                public void onFailed(int code, String msg, Object obj) {

                }
            });
        } else if (v == openNetwork) {
            jumpToSetNetWork();
        } else if (v == openLocation) {
            jumpToSetLocation();
        } else if (v == openPermission) {
            // Opens the web-page screen with a fixed URL, using the permission button's text as
            // the page title.
            Intent powerIntent = getIntent(NavigationActivity.SCREEN_WEB_PAGE);
            powerIntent.putExtra("url", "http://app.example/phone/permission.html");
            powerIntent.putExtra("title", openPermission.getText());
            setScreen(powerIntent);
        } else if (v == charge) {
            setScreen(NavigationActivity.SCREEN_RECHARGE);
        } else if (v == action_bar_more) {
            setScreen(NavigationActivity.SCREEN_MINE);
        } else if (v == action_bar_share) {
            setScreen(NavigationActivity.SCREEN_BARCODE);
        } else if (v == action_bar_agent) {
            setScreen(35);
        } else if (v == action_bar_history) {
            setScreen(NavigationActivity.SCREEN_HISTORY);
        }
    }

    /**
     * Shows the GPS state on the location button: the ok text in green on a black background, or
     * the fail text in red on a red background.
     */
    private void updateLocationStatus(boolean status) {
        if (status) {
            openLocation.setText(getString(R.string.button_location_ok));
            openLocation.setBackgroundResource(R.drawable.btn_black_rect);
            openLocation.setTextColor(getResources().getColor(R.color.label_green));
        } else {
            openLocation.setText(getString(R.string.button_location_fail));
            openLocation.setBackgroundResource(R.drawable.btn_red_rect);
            openLocation.setTextColor(getResources().getColor(R.color.label_red));
        }
    }

    @Override
    protected void actionLeft() {
        setScreen(NavigationActivity.SCREEN_MINE);
    }

    @Override
    protected void actionRight() {
        setScreen(NavigationActivity.SCREEN_HISTORY);
    }

    /**
     * Builds and shows the order dialog, tagged "2000". The confirm and cancel buttons are wired
     * directly, so onDialogClick never receives this tag. Each call clears the stored customer
     * phone and need-send flag, so no value from an earlier order is carried over.
     */
    private void showIndentDialog2() {
        ProfileTools.getInstance().setCustomerPhone("");
        ProfileTools.getInstance().setNeedSend("0");
        indentDialogView = (ScrollView) LayoutInflater.from(this).inflate(R.layout.home_indent_dialog_view2, null, false);
        final TextView txt_sms_end = (TextView) indentDialogView.findViewById(R.id.txt_sms_end);
        final TextView txt_sms_begin = (TextView) indentDialogView.findViewById(R.id.txt_sms_begin);
        final EditText edit_mobile = (EditText) indentDialogView.findViewById(R.id.mobile);
        final SwitchView cb_send_msg_begin = (SwitchView) indentDialogView.findViewById(R.id.cb_send_msg_begin);
        final SwitchView cb_send_msg_end = (SwitchView) indentDialogView.findViewById(R.id.cb_send_msg_end);

        // indentDialogView is assigned first because refreshIndentDialogData returns early while
        // it is null.
        refreshIndentDialogData();

        txt_sms_begin.setText(Html.fromHtml("订单<font color='#ffba55'>开始</font>发送短信给车主"));
        txt_sms_end.setText(Html.fromHtml("订单<font color='#92d050'>结束</font>发送短信给车主"));

        cb_send_msg_begin.setOnClickCheckedListener(new SwitchView.onClickCheckedListener() {
            @Override
            public void onClick() {
                if (cb_send_msg_begin.isChecked()) {
                    // 检查余额是否足够发送已勾选的短信
                    int free_count = (cb_send_msg_end.isChecked() ? 1 : 0) + (cb_send_msg_begin.isChecked() ? 1 : 0);
                    boolean result = canSendSms(free_count);
                    if (!result) {
                        showRechargeDialog(true);
                        cb_send_msg_begin.setChecked(false);
                    }
                }
            }
        });
        cb_send_msg_end.setOnClickCheckedListener(new SwitchView.onClickCheckedListener() {
            @Override
            public void onClick() {
                if (cb_send_msg_end.isChecked()) {
                    // 检查余额是否足够发送已勾选的短信
                    int free_count = (cb_send_msg_end.isChecked() ? 1 : 0) + (cb_send_msg_begin.isChecked() ? 1 : 0);
                    boolean result = canSendSms(free_count);
                    if (!result) {
                        showRechargeDialog(true);
                        cb_send_msg_end.setChecked(false);
                    }
                }
            }
        });
        RadioGroup select_theme = (RadioGroup) indentDialogView.findViewById(R.id.select_theme);
        // Pre-selects the radio button matching the stored skin mode. Any other value leaves the
        // group with nothing checked.
        if (Globals.getSkinMode().equals("DIDI")) {
            select_theme.check(R.id.rb_didi);
        } else if (Globals.getSkinMode().equals("EDAI")) {
            select_theme.check(R.id.rb_edai);
        }
        select_theme.setOnCheckedChangeListener(new RadioGroup.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(RadioGroup group, int checkedId) {
                if (checkedId == R.id.rb_didi) {
                    Globals.setSkinMode("DIDI");
                } else if (checkedId == R.id.rb_edai) {
                    Globals.setSkinMode("EDAI");
                }
            }
        });
        RadioGroup select_charge = (RadioGroup) indentDialogView.findViewById(R.id.select_charge);
        // Exact double comparison works here because the setters below store the same literals
        // 1.0, 1.2 and 1.5. Any other stored value leaves no button checked.
        if (Globals.getChargeRatio() == 1.0) {
            select_charge.check(R.id.rb_100);
        } else if (Globals.getChargeRatio() == 1.2) {
            select_charge.check(R.id.rb_120);
        } else if (Globals.getChargeRatio() == 1.5) {
            select_charge.check(R.id.rb_150);
        }
        select_charge.setOnCheckedChangeListener(new RadioGroup.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(RadioGroup group, int checkedId) {
                if (checkedId == R.id.rb_100) {
                    Globals.setChargeRatio(1.0);
                } else if (checkedId == R.id.rb_120) {
                    Globals.setChargeRatio(1.2);
                } else if (checkedId == R.id.rb_150) {
                    Globals.setChargeRatio(1.5);
                }
            }
        });
        final LinearLayout content = (LinearLayout) indentDialogView.findViewById(R.id.content);
        final Button btn_charge_mode = (Button) indentDialogView.findViewById(R.id.btn_charge_mode);
        // The picker callback updates both ChargeModeTools and currentMode, so the field and the
        // stored mode stay in step.
        currentMode = ChargeModeTools.getCurrentMode();
        if (currentMode != null) {
            btn_charge_mode.setText(currentMode.getName());
        }
        btn_charge_mode.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                PickerUtil.showChargeModePickerView(Home.this, content, getString(R.string.text_create_order_dialog_tips_charge_mode), currentMode, new PickerUtil.OnSelectListener() {
                    @Override
                    public void onOptionsSelect(Object option1, Object option2) {
                        ChargeMode mode = (ChargeMode) option1;
                        btn_charge_mode.setText(mode.getName());
                        ChargeModeTools.setCurrentMode(mode);
                        currentMode = mode;
                    }
                });
            }
        });

        boolean isYearInsurance = ProfileTools.getInstance().isYearInsurance();
        // With year insurance the price is 0. Concatenating a double with "" turns that into "0.0"
        // in the intent extra.
        final double insurancePrice = isYearInsurance ? 0 : ProfileTools.getInstance().getInsurancePrice();

        String[] texts = new String[] {getString(R.string.button_cancel), getString(R.string.button_confirm)};
        int[] bgs = new int[] {R.drawable.btn_gray_rect, R.drawable.btn_yellow_rect};
        indentDialog = new MessageDialog(this, "2000", MessageDialog.STYLE_HORIZONTAL_2, null, null, indentDialogView, texts, bgs);
        indentDialog.show();

        // Setting a click listener replaces the dialog's own handling of this button, so
        // validation and navigation happen only here.
        indentDialog.findViewById(R.id.dialog_button_2).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Checks run in order: a charge mode must be chosen; a phone number is required
                // when either SMS switch is on; and any non-empty number must have 11 characters.
                // For example, a 7-character input is rejected, while an empty number with both
                // switches off passes as "".
                if (currentMode == null) {
                    Utils.showError(Home.this, "请选择计费模板!");
                    return;
                }
                final boolean start_need_send = cb_send_msg_begin.isChecked();
                final boolean need_send = cb_send_msg_end.isChecked();
                final String customer_phone = edit_mobile.getText().toString().trim();
                if ((need_send || start_need_send) && customer_phone.length() == 0) {
                    Utils.showError(Home.this, "你已勾选【发送短信给车主】选项，请输入客户手机号。如无需发短信请取消勾选。");
                    return;
                }
                if (customer_phone.length() > 0 && customer_phone.length() != 11) {
                    Utils.showError(Home.this, "客户手机号码应为11位数字!");
                    return;
                }
                // The dialog is closed before the SMS request. On failure only the error dialog
                // remains, and the user has to press start again.
                indentDialog.dismiss();
                if (start_need_send) {
                    showProcessBar();
                    StartOrderSendApi.exec(customer_phone, "1", new BeeApiCallBack() {

                        @Override
                        public void onSuccess(int code, String msg, Object obj) {
                            Home.this.closeProcessBar();
                            Intent createIntent = getIntent(NavigationActivity.SCREEN_INDENT);
                            createIntent.putExtra("buy_insurance", "false");
                            createIntent.putExtra("insurance_price", "" + insurancePrice);
                            createIntent.putExtra("customer_phone", customer_phone);
                            createIntent.putExtra("need_send", need_send ? "1" : "0");
                            createIntent.putExtra("start_need_send", start_need_send ? "1" : "0");
                            // The start-SMS result object is passed on as a string extra for the
                            // order screen.
                            createIntent.putExtra("start_send_status", obj.toString());
                            Home.this.setScreen(createIntent, false);
                            // Clearing the view stops onResume from rechecking a dialog that is
                            // already gone.
                            indentDialogView = null;
                        }

                        @Override
                        public void onFailed(int code, String msg, Object obj) {
                            Home.this.closeProcessBar();
                            Home.this.showNetFailDialog(code, msg);
                        }
                    });
                } else {
                    // Without a start SMS the order screen opens immediately with
                    // start_send_status "0".
                    Intent createIntent = getIntent(NavigationActivity.SCREEN_INDENT);
                    createIntent.putExtra("buy_insurance", "false");
                    createIntent.putExtra("insurance_price", "" + insurancePrice);
                    createIntent.putExtra("customer_phone", customer_phone);
                    createIntent.putExtra("need_send", need_send ? "1" : "0");
                    createIntent.putExtra("start_need_send", start_need_send ? "1" : "0");
                    createIntent.putExtra("start_send_status", "0");
                    Home.this.setScreen(createIntent, false);
                    indentDialogView = null;
                }
            }
        });
        indentDialog.findViewById(R.id.dialog_button_1).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Cancel closes the dialog and clears the view so onResume skips the recheck.
                indentDialog.dismiss();
                indentDialogView = null;
            }
        });
    }


	/**
	 * Compares the balance plus the value of free SMS against the cost. Example: with count 2 the
	 * cost is 0.2; 3 free SMS are worth 0.3; a balance of 0 gives 0.3, which is enough for a VIP.
	 * A non-VIP with an order price of 1.0 needs 1.2 and fails. With free orders left the price
	 * becomes 0, so 0.3 against 0.2 passes.
	 */
	private boolean canSendSms(int count) {
        double new_msg_cost = msg_cost * count;
        int gift_send_total = ProfileTools.getInstance().getLoginBean().gift_send_total;
        double free_sum = gift_send_total * msg_cost;
        boolean isVip = ProfileTools.getInstance().getLoginBean().isVip;
        double balance = ProfileTools.getInstance().getBalance();
        double new_balance = balance + free_sum;
        int gift_use_total = ProfileTools.getInstance().getLoginBean().gift_use_total;
        double price = ProfileTools.getInstance().getIndentPrice();
        if (gift_use_total > 0) {
            price = 0;
        }
        if (isVip) {
            if (new_balance < new_msg_cost) {
                return false;
            }
        } else {
            if (new_balance < (price + new_msg_cost)) {
                return false;
            }
        }
        return true;
    }

    /**
     * Fills the dialog's summary line in priority order: free orders left, then VIP time plus
     * balance, then a positive balance with the per-order price, otherwise empty.
     */
    private void refreshIndentDialogData() {
        if (indentDialogView == null) {
            return;
        }
        TextView use_total = (TextView) indentDialogView.findViewById(R.id.use_total);
        int gift_use_total = ProfileTools.getInstance().getLoginBean().gift_use_total;
        if (gift_use_total > 0) {
            use_total.setText(String.format("（免费开单剩余 %d 次）", gift_use_total));
        } else if (ProfileTools.getInstance().getLoginBean().isVip) {
            String str = String.format(getString(R.string.text_member_left), (int) ProfileTools.getInstance().getLoginBean().vipLeft);
            // When no whole units of VIP time remain, the text switches to the hours format using
            // vipLeftHour.
            if (ProfileTools.getInstance().getLoginBean().vipLeft == 0) {
                str = String.format(getString(R.string.text_member_left_hour), ProfileTools.getInstance().getLoginBean().vipLeftHour);
            }
            double balance = ProfileTools.getInstance().getBalance();
            use_total.setText(String.format("（包月会员：%s  账户余额：%.2f蜜蜂币）", str, balance));
        } else if (ProfileTools.getInstance().getBalance() > 0) {
            use_total.setText(String.format("（账户余额%.2f蜜蜂币，每单%.2f/蜜蜂币）", ProfileTools.getInstance().getBalance(), ProfileTools.getInstance().getIndentPrice()));
        } else {
            use_total.setText("");
        }

        String s = "注：此功能为运营商增值服务，每条短信收取<font color='#F98C18'>0.1个蜜蜂币</font>";
        TextView tv_free_count = (TextView) indentDialogView.findViewById(R.id.tv_free_count);
        // The remaining free SMS count is appended in orange only when it is non-zero.
        if (ProfileTools.getInstance().getLoginBean().gift_send_total != 0) {
            String free_s = String.format("<font color='#F98C18'>（剩余免费%d次）</font>", ProfileTools.getInstance().getLoginBean().gift_send_total);
            s += free_s;
        }
        tv_free_count.setText(Html.fromHtml(s));
    }

    /**
     * The tag "1001" marks a recharge for SMS balance and "1000" a recharge after the order check
     * fails. onDialogClick opens the recharge screen for either tag, but only on position 2.
     */
    private void showRechargeDialog(boolean isBalance) {
        String event = isBalance ? "1001" : "1000";
        MessageDialog dialog;
        if (isBalance) {
            String[] texts = new String[] {getString(R.string.button_cancel), "购买"};
            dialog = new MessageDialog(this, event, MessageDialog.STYLE_HORIZONTAL_2, null, "余额不足，请前往充值中心购买蜜蜂币方可使用此功能（每条短信收取0.1个蜜蜂币）", texts);
            dialog.setOnDialogListener(this);
            dialog.show();
        } else {
            String[] texts = new String[] {getString(R.string.button_cancel), getString(R.string.text_recharge)};

            dialog = new MessageDialog(this, event, MessageDialog.STYLE_HORIZONTAL_2, null, getString(R.string.dialog_message_recharge_zero), texts);
            dialog.setOnDialogListener(this);
            dialog.show();
        }
    }

    /**
     * A single-button dialog tagged "6000". Any click on it leads to toLogin.
     */
    private void showLoginDialog(String msg) {
        String[] texts = new String[] {"去登录"};
        MessageDialog dialog = new MessageDialog(this, "6000", MessageDialog.STYLE_VERTICAL_1, null, msg, texts);
        dialog.setOnDialogListener(this);
        dialog.show();
    }

    /**
     * Routes dialog clicks by tag. The "3000" and "4000" branches always rewrite their label from
     * Globals, so a position that matches no branch just redisplays the current value.
     */
    @Override
    public void onDialogClick(String tag, int position, String value) {
        if ((tag.equals("1000") || tag.equals("1001")) && position == 2) {
            Intent intent = getIntent(NavigationActivity.SCREEN_RECHARGE);
            if (tag.equals("1001")) {
                // The "1001" tag asks the recharge screen to preselect the balance option, since
                // it was raised from the SMS switches.
                intent.putExtra("default_select_balance", true);
            }
            startActivity(intent);
        } else if (tag.equals("3000")) {
            if (position == 1) {
                Globals.setChangeMileage(5f);
            } else if (position == 2) {
                Globals.setChangeMileage(8f);
            } else if (position == 3) {
                Globals.setChangeMileage(10f);
            }
            mileage.setText(String.valueOf((int) Globals.getChangeMileage()) + "公里");
        } else if (tag.equals("4000")) {
            if (position == 1) {
                Globals.setChangeOverstepMileage(5f);
            } else {
                Globals.setChangeOverstepMileage(10f);
            }
            overstepMileage.setText(String.valueOf((int) Globals.getChangeOverstepMileage()) + "公里");
        } else if (tag.equals("5000")) {
            if (position == 2) {
                jumpToSetLocation();
            }
        } else if (tag.equals("6000")) {
            toLogin();
        }
    }

    /**
     * Logs out and stops the socket before opening the login screen. The new-task and clear-task
     * flags remove this activity and everything else in the task.
     */
    private void toLogin() {
        ProfileTools.getInstance().logout();
        SocketManager.getSocketManager(this).stopWork();
        Intent intent = getIntent(NavigationActivity.SCREEN_LOGIN);
        intent.putExtra("relogin", "true");
        intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);
        setScreen(intent, true);
    }

    /**
     * Releases the map, then unregisters the network observer and GPS receiver that initData
     * registered.
     */
    @Override
    protected void onDestroy() {
        super.onDestroy();
        try {
            if (mapView != null) {
                mapView.onDestroy();
            }
        } catch (Exception e) {
        }
        NetworkManager.getInstance().unregisterNetworkObserver(mNetworkObserver);
        DeviceGPSTools.getInstance(this).removeReceiver(this);
    }

    /**
     * Refreshes everything that can change while the screen is hidden: title, map position, unread
     * messages, GPS state and timeout, agent buttons, recharge tip and an open order dialog.
     */
    @Override
    protected void onResume() {
        super.onResume();
        String title = ProfileTools.getInstance().getTitle();
        // A title from the profile takes precedence. Otherwise the title depends on VIP status.
        if (title != null) {
            titleTx.setText(title);
        } else {
            if (ProfileTools.getInstance().getLoginBean().isVip) {
                titleTx.setText(R.string.title_home_VIP);
            } else {
                titleTx.setText(R.string.title_home);
            }
        }
        if (ProfileTools.getInstance().getLoginBean().isVip) {
            myLocation.setImageResource(R.mipmap.my_location_vip);
        }

        BDLocation loc = Cache.getCache().getLocation();
        if (loc != null) {
            setCurrentLocation(loc);
        }
        // The location-service check runs 500 ms after resuming, posted on the base class's
        // handler.
        mHandler.postDelayed(new Runnable() {

            public void run() {
                checkLocationService();
            }
        }, 500);

        MessageCenterApi.getMessages("", new BeeApiCallBack() {

            @Override
            public void onSuccess(int code, String msg, Object obj) {
                List<MessageBean> list = (List<MessageBean>) obj;
                boolean hasNewMessage = false;
                // The button appears as soon as any message has isRead equal to 0. An empty or
                // null list hides it.
                if (list != null && list.size() > 0) {
                    for (MessageBean mb : list) {
                        if (mb.isRead == 0) {
                            hasNewMessage = true;
                            break;
                        }
                    }
                }
                if (hasNewMessage) {
                    message.setVisibility(View.VISIBLE);
                    // Blinks the button by fading alpha from 1 to 0 over 500 ms, reversing and
                    // repeating without end until the view's animation is replaced.
                    Animation animation = new AlphaAnimation(1.0f, 0.0f);
                    animation.setDuration(500); //设置动画持续时间
                    animation.setInterpolator(new LinearInterpolator());
                    animation.setRepeatCount(Animation.INFINITE); //设置重复次数
                    animation.setRepeatMode(Animation.REVERSE);
                    message.startAnimation(animation);
                } else {
                    message.setVisibility(View.GONE);
                }
            }

            @Override
            public void onFailed(int code, String msg, Object obj) {
            }
        });
        try {
            if (mapView != null) {
                mapView.onResume();
            }
        } catch (Exception e) {
        }
        // With GPS off, the "5000" dialog appears on every resume. With GPS on, any pending
        // timeout is removed first so that only one is queued, then a new one is set for 15000 ms.
        if (!isGPSEnable()) {
            String[] texts = new String[] {getString(R.string.button_confirm), getSettingText()};
            MessageDialog dialog = new MessageDialog(this, "5000", MessageDialog.STYLE_HORIZONTAL_2, null,
                    getString(R.string.dialog_message_location_for_home), texts);
            dialog.setOnDialogListener(this);
            dialog.show();
            updateLocationStatus(false);
        } else {
            if (handler.hasMessages(MSG_TIMEOUT)) {
                handler.removeMessages(MSG_TIMEOUT);
            }
            handler.sendEmptyMessageDelayed(MSG_TIMEOUT, 15000);
            updateLocationStatus(true);
        }
        // 只有默认皮肤的标题栏才有这些按钮
        if (action_bar_share != null && action_bar_agent != null) {
            if (ProfileTools.getInstance().getLoginBean().is_bee_agent) {
                action_bar_share.setVisibility(View.VISIBLE);
                action_bar_agent.setVisibility(View.VISIBLE);
            } else {
                action_bar_share.setVisibility(View.GONE);
                action_bar_agent.setVisibility(View.GONE);
            }
        }
        // Run on each resume so the low-balance button reflects a recharge made on another screen.
        showRechargeTips();
        // While the order dialog is open, eligibility is checked again. Code 0 refreshes the
        // balance text, and any other result closes the dialog.
        if (indentDialogView != null) {
            String user_id = ProfileTools.getInstance().getLoginBean().user_id;
            String phone = ProfileTools.getInstance().getPhoneNumber();
            CheckCanOrderApi.exec(user_id, phone, new BeeApiCallBack() {
                
                @Override
                public void onSuccess(int code, String msg, Object obj) {
                    if (code == 0) {
                        refreshIndentDialogData();
                    } else {
                        if (indentDialog != null) {
                            indentDialog.dismiss();
                            indentDialog = null;
                        }
                    }
                }
                
                @Override
                public void onFailed(int code, String msg, Object obj) {
                    if (indentDialog != null) {
                        indentDialog.dismiss();
                        indentDialog = null;
                    }
                }
            });
        }
    }

    /**
     * Pauses the map and drops the queued GPS timeout, so the no-GPS dialog cannot appear while
     * the screen is in the background.
     */
    @Override
    protected void onPause() {
        super.onPause();
        try {
            if (mapView != null) {
                mapView.onPause();
            }
        } catch (Exception e) {
        }
        if (handler.hasMessages(MSG_TIMEOUT)) {
            handler.removeMessages(MSG_TIMEOUT);
        }
    }

    /**
     * Acts only on location notifications, and only while isRefreshCurrentPoint is set. It always
     * returns false.
     */
    @Override
    public boolean handleNotifyMessage(Message msg) {
        if (msg.what == NotifyMsgCode.NOTIFY_CODE_LOCATION) {
            BDLocation loc = (BDLocation) msg.obj;
            if (isRefreshCurrentPoint) {
                onReceiveLocation(loc);
                isRefreshCurrentPoint = false;
            }

        }
        return false;
    }


    public void onReceiveLocation(BDLocation location) {
        setCurrentLocation(location);
    }

    /**
     * Builds the location marker from the fix's radius, a fixed direction of 100 and its
     * coordinates, then animates to that point at zoom 17. Any exception, such as one from a null
     * location, is caught and printed, and the map stays where it was.
     */
    private void setCurrentLocation(final BDLocation location) {
        try {
            locationData = new MyLocationData.Builder().accuracy(location.getRadius()).direction(100).latitude(location.getLatitude()).longitude(location.getLongitude()).build();
            if (mapView != null && mapController != null) {
                mapController.setMyLocationData(locationData);
                MapStatusUpdate status = MapStatusUpdateFactory.newLatLngZoom(new LatLng(location.getLatitude(), location.getLongitude()), 17.0f);
                if (status != null) {
                    mapController.animateMapStatus(status);
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }
    
    /**
     * Does nothing when the activity is finishing or the list is null or empty. Each ad's
     * jumpActivity string selects a screen, and unknown values do nothing.
     */
    private void showAdDialog(List<AdBean> adList) {
        if (!isFinishing() && adList != null && adList.size() > 0) {
            AdsDialog dialog = new AdsDialog(this, adList, new AdsDialog.onAdClickCallback() {
                
                @Override
                public void onAdClick(AdBean ad) {
                    if ("MemberRecharge".equals(ad.jumpActivity)) {
                        setScreen(24, false);
                    } else if ("InsuranceInfo".equals(ad.jumpActivity)) {
                        setScreen(26, false);
                    } else if ("IntroduceAgent".equals(ad.jumpActivity)) {
                        setScreen(34, false);
                    }
                }
            });
            dialog.show();
        }
    }

    /**
     * Exits on a double back press. For example, a press at time t shows the toast; another at
     * t+1500 ms exits, while one at t+2500 ms shows the toast again.
     */
    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            if ((System.currentTimeMillis() - mExitTime) > 2000) {
                Toast.makeText(this, "再按一次退出程序", Toast.LENGTH_SHORT).show();
                mExitTime = System.currentTimeMillis();
            } else {
                super.exit();
                finish();
            }
            return true;
        }

        return super.onKeyDown(keyCode, event);
    }

    /**
     * Recolours the network button on each connectivity change: the ok text in green, or the fail
     * text in red.
     */
    private NetworkObserver mNetworkObserver = new NetworkObserver() {
        @Override
        public void onNetworkStateChanged(boolean networkEnable, NetworkInfo currNetwork, NetworkInfo lastNetwork) {
            if (networkEnable) {
                openNetwork.setText(R.string.button_network_ok);
                openNetwork.setBackgroundResource(R.drawable.btn_black_rect);
                openNetwork.setTextColor(getResources().getColor(R.color.label_green));
            } else {
                openNetwork.setText(R.string.button_network_fail);
                openNetwork.setBackgroundResource(R.drawable.btn_red_rect);
                openNetwork.setTextColor(getResources().getColor(R.color.label_red));
            }
        }
    };

    /**
     * Cost of one SMS in balance units, used by canSendSms. It matches the 0.1 quoted in the
     * dialog texts.
     */
    private double msg_cost = 0.1;// 当前的短信消费
}
