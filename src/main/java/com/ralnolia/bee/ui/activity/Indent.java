/*
 * Runs the trip meter screen for one order. loadData reads the order options from the launching
 * intent or from the saved profile, starts IndentServiceMain, and waits for its
 * "indent_service_receiver_started" broadcast before attaching to the service singleton. From then
 * on, meter values reach the screen in two ways: as the string array from
 * service.indent.getIndent(), or through listener callbacks that post codes 1000–5000 to
 * handleMessage. Starting a drive needs the order fee to be paid first, then requests an order id.
 * Stopping uploads the order, cancelling calls the cancel API, and a one-second runnable refreshes
 * the screen and enforces the time limits.
 */
package com.ralnolia.bee.ui.activity;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.res.Configuration;
import android.graphics.Color;
import android.media.AudioManager;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v4.widget.DrawerLayout;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.TextUtils;
import android.text.style.ForegroundColorSpan;
import android.util.Log;
import android.view.GestureDetector;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.baidu.location.BDLocation;
import com.baidu.mapapi.model.LatLng;
import com.ralnolia.bee.R;
import com.ralnolia.bee.api.BeeApiCallBack;
import com.ralnolia.bee.api.CanOrderFeeApi;
import com.ralnolia.bee.api.CancelOrderApi;
import com.ralnolia.bee.api.PreCreateOrderApi;
import com.ralnolia.bee.api.UploadApi;
import com.ralnolia.bee.entry.HistoryBean;
import com.ralnolia.bee.org.listener.OnDialogListener;
import com.ralnolia.bee.org.listener.OnIndentListener;
import com.ralnolia.bee.org.listener.OnPayIndentPriceListener;
import com.ralnolia.bee.org.tools.AdjustDistanceTools;
import com.ralnolia.bee.org.tools.DeviceGPSTools;
import com.ralnolia.bee.org.tools.Globals;
import com.ralnolia.bee.org.tools.ProfileTools;
import com.ralnolia.bee.service.IndentServiceMain;
import com.ralnolia.bee.ui.base.BaseActivity;
import com.ralnolia.bee.ui.base.NavigationActivity;
import com.ralnolia.bee.ui.component.FloatViewManager;
import com.ralnolia.bee.ui.component.MessageDialog;
import com.ralnolia.bee.ui.component.gesturer.SimpleGestureListener;
import com.ralnolia.bee.util.BDNaviHelper;
import com.ralnolia.bee.util.BDTTSHelper;
import com.ralnolia.bee.util.CodeUtil.CmdCode.NotifyMsgCode;
import com.ralnolia.bee.util.Distance;
import com.ralnolia.bee.util.GpsToBDUtils;
import com.ralnolia.bee.util.IndentTools;
import com.ralnolia.bee.util.LogUtil;
import com.ralnolia.bee.util.Utils;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.concurrent.CopyOnWriteArrayList;

import org.json.JSONObject;

/**
 * Acts as its own click, touch and dialog listener and as the meter's OnIndentListener.
 * handleMessage and handleNotifyMessage override hooks of BaseActivity, which deliver the
 * UI-change codes and the location or media-key notifications.
 */
public class Indent extends BaseActivity implements  View.OnClickListener,OnIndentListener ,
        android.view.View.OnTouchListener,
        OnDialogListener {
    private static final String TAG = "Indent";
    private Button start;
    private Button stop;
    private Button wait;
    private Button cancel;
    private TextView cashValue;
    private TextView priceValue;
    private TextView mileageValue;
    private TextView timeValue;
    private Button navi;
    private int clickCount = 0;
    private TextView gpsSatelliteTx;
    private EditText debugTx;
    private View debugView;
    /**
     * Calls initService when the service announces it has started. It is replaced on every
     * loadData and set to null once an order is cancelled or uploaded, so onDestroy does not
     * unregister it twice.
     */
    private IndentServiceReceiver receiver;
    /**
     * Stays null until the broadcast reaches initService, or until uploadOrder fetches the
     * singleton itself. The gesture, key and float code checks both service and service.indent
     * before using them.
     */
    private IndentServiceMain service;
    /**
     * Sum of Distance.bdDistance over every consecutive pair in path, recomputed on each location
     * fix. It is compared with 300 in handleNotifyMessage and shown as "baidu distance" in the
     * debug text.
     */
    private double sum = 0;
    /**
     * Every location fix received while the order is unfinished and driving is appended here.
     * Nothing in this class removes entries, so the path covers the whole drive.
     */
    private CopyOnWriteArrayList<BDLocation> path = new CopyOnWriteArrayList<BDLocation>();
    private FrameLayout mNaviFrame; //导航
    private ImageView increaseMileage500;
    private ImageView increaseMileage1000;
    private ImageView reduceMileage;
    private LinearLayout moneyAdjustmentLayout;
    private LinearLayout moneyAdjustmentTipLayout;
    private View vLine;
    /**
     * Stays empty until PreCreateOrderApi succeeds or Globals already holds an id. The cancel and
     * upload requests both send it.
     */
    private String mOrderId = "";
    /**
     * Counts failed order-id requests over the activity's life and is never reset. Failures one to
     * ten each schedule a retry five seconds later; from the eleventh failure on, getOrderId stops
     * rescheduling.
     */
    private int retrycount = 0;
    private ImageView moneyIncrease1;
    private ImageView moneyIncrease10;
    private ImageView moneyReduce1;
    private ImageView moneyReduce10;
    private ImageView increaseTime5;
    private ImageView reduceTime5;
    private boolean buy_insurance;
    /**
     * -1 marks a price that was not read from the intent, which makes loadData fall back to the
     * profile's stored insurance settings.
     */
    private double insurance_price = -1;
    /**
     * Each of these comes from an intent extra when one is present and otherwise from
     * ProfileTools. All four, except start_send_status, are sent with the order requests;
     * start_send_status is parsed as an int for PreCreateOrderApi.
     */
    private String customer_phone, start_need_send, start_send_status, need_send;
    /**
     * Set from values[9] in setValues and set to true by startDrive. It decides whether the
     * runnable charges the waiting fee and whether the navigation overlay gets a begin button.
     */
    private boolean isDriving;
    /**
     * Set to true only on the successful cancel and upload paths, just before finish().
     */
    private boolean isNormalClose = false;
    /**
     * Runs from onCreate and again from onRestart. Because onNewIntent never replaces the intent,
     * both runs read the same extras.
     */
    private void loadData() {
        Intent intent = getIntent();
        if (intent != null) {
            // One try block covers every read. If insurance_price is missing or not a number,
            // parseDouble throws, the reads after it are skipped, and those fields keep their
            // earlier values. The checks below then restore any field that is still null from the
            // profile.
            try {
                buy_insurance = Boolean.parseBoolean(intent.getStringExtra("buy_insurance"));
                insurance_price = Double.parseDouble(intent.getStringExtra("insurance_price"));
                customer_phone = intent.getStringExtra("customer_phone");
                start_need_send = intent.getStringExtra("start_need_send");
                need_send = intent.getStringExtra("need_send");
                start_send_status = intent.getStringExtra("start_send_status");
            } catch (Exception ex) {
            }
        }
        // Intent values win only when both the extra exists and a price other than -1 was parsed.
        // In that case only the insurance flag is persisted. Otherwise both the price and the flag
        // come from the profile, so a relaunch without extras, or with "-1", keeps the stored
        // choice.
        if (intent.getStringExtra("insurance_price") != null && insurance_price != -1) {
            ProfileTools.getInstance().setUseinsurance(buy_insurance);
        } else {
            insurance_price = ProfileTools.getInstance().getInsurancePrice();
            buy_insurance = ProfileTools.getInstance().isUseinsurance();
        }
        // Each pair below follows the same pattern: a value read from the intent is saved to the
        // profile, and a missing one is loaded from it. An extra "138…" is stored, while no extra
        // brings back the last saved phone.
        if (intent.getStringExtra("customer_phone") != null && customer_phone != null) {
            ProfileTools.getInstance().setCustomerPhone(customer_phone);
        } else {
            customer_phone = ProfileTools.getInstance().getCustomerPhone();
        }
        if (intent.getStringExtra("need_send") != null && need_send != null) {
            ProfileTools.getInstance().setNeedSend(need_send);
        } else {
            need_send = ProfileTools.getInstance().getNeedSend();
        }
        if (intent.getStringExtra("start_need_send") != null && start_need_send != null) {
            ProfileTools.getInstance().setStartNeedSend(start_need_send);
        } else {
            start_need_send = ProfileTools.getInstance().getStartNeedSend();
        }
        if (intent.getStringExtra("start_send_status") != null && start_send_status != null) {
            ProfileTools.getInstance().setStartSendStatus(start_send_status);
        } else {
            start_send_status = ProfileTools.getInstance().getStartSendStatus();
        }

        // Leaves any full-screen mode set by the navigation map, so a restarted screen shows its
        // normal layout.
        quitFullScreen();
        // Starts out selected; setValues reselects or deselects it from the waiting flag once the
        // meter reports driving.
        wait.setSelected(true);
        // Six or more satellites show as plain text. With five or fewer, the span starts at index
        // 4, just past the four-character label, so only the count turns red.
        int count = DeviceGPSTools.getInstance(Indent.this).getGPScount();
        String text = "卫星数：" + count;
        if (count > 5) {
            gpsSatelliteTx.setText(text);
        } else {
            ForegroundColorSpan span = new ForegroundColorSpan(Color.RED);
            SpannableString coloured = new SpannableString(text);
            coloured.setSpan(span, 4, text.length(), Spannable.SPAN_INCLUSIVE_INCLUSIVE);
            gpsSatelliteTx.setText(coloured);
        }
        Intent startIntent = new Intent(this, IndentServiceMain.class);
        // From API 26, a service started while the app may be in the background has to be started
        // with startForegroundService.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            startForegroundService(startIntent);
        } else {
            startService(startIntent);
        }
        // loadData runs again on every restart, so the previous receiver is unregistered before a
        // new one is registered; otherwise each restart would add another live receiver.
        // Registration errors are ignored.
        try {
            if (receiver != null) {
                unregisterReceiver(receiver);
            }
            receiver = new IndentServiceReceiver();
            registerReceiver(receiver, new IntentFilter("indent_service_receiver_started"));
        } catch (Exception ex) {
        }

        // Reuses an order id kept in Globals, so a recreated screen does not ask for a second one.
        // startDrive requests an id only while mOrderId is empty.
        String orderId = Globals.getOrderId();
        if (!TextUtils.isEmpty(orderId)) {
            mOrderId = orderId;
        }
    }


    @Override
    protected void initData() {
    }

    /**
     * onCreate calls this before loadData, and the order matters: loadData uses wait and
     * gpsSatelliteTx, which are looked up here.
     */
    @Override
    protected void initView() {
        // Keeps the display awake for as long as the meter screen is in the window.
        getWindow().setFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON,
                WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
        setContentView(R.layout.indent_land);
        // The swipe detector exists only in screen-adjust mode. A left swipe takes away 1000 and a
        // right swipe adds 1000 to the distance, while up and down change the time by plus or
        // minus 10 minutes. The check at the drawer lock uses the same condition.
        if (AdjustDistanceTools.useScreen()) {
            mGestureDetector = new GestureDetector(new SimpleGestureListener(new SimpleGestureListener.OnDirectionGestureListener() {
                @Override
                public void onDirectionEnd(SimpleGestureListener.FourDirection direction) {
                    switch (direction) {
                        case LEFT:
                            if (service != null && service.indent != null) {
                                service.indent.adjustDistance(-1000);
                            }
                            break;
                        case RIGHT:
                            if (service != null && service.indent != null) {
                                service.indent.adjustDistance(1000);
                            }

                            break;
                        case UP:
                            if (service != null && service.indent != null) {
                                service.indent.adjustMinutes(10);
                            }

                            break;
                        case DOWN:
                            if (service != null && service.indent != null) {
                                service.indent.adjustMinutes(-10);
                            }
                            break;
                        default:
                            break;
                    }
                }
            }));

        }
        // The listener is attached even when no detector exists. onTouch returns true in every
        // case, so this view always consumes its touches.
        findViewById(R.id.gesture).setOnTouchListener(this);

        cashValue = (TextView) findViewById(R.id.indent_cash);
        priceValue = (TextView) findViewById(R.id.indent_price);
        mileageValue = (TextView) findViewById(R.id.indent_mileage);
        timeValue = (TextView) findViewById(R.id.indent_wait_time);
        start = (Button) findViewById(R.id.indent_start);
        start.setOnClickListener(this);

        stop = (Button) findViewById(R.id.indent_stop);
        stop.setOnClickListener(this);

        wait = (Button) findViewById(R.id.indent_wait);
        wait.setOnClickListener(this);

        cancel = (Button) findViewById(R.id.indent_close);
        cancel.setOnClickListener(this);
        navi = (Button) findViewById(R.id.indent_navi);
        navi.setOnClickListener(this);

        mNaviFrame = (FrameLayout) findViewById(R.id.indent_navi_view);
        moneyIncrease1 = findViewById(R.id.money_increase1);
        moneyIncrease10 = findViewById(R.id.money_increase10);
        moneyReduce1 = findViewById(R.id.money_reduce1);
        moneyReduce10 = findViewById(R.id.money_reduce10);

        moneyIncrease1.setOnClickListener(this);
        moneyIncrease10.setOnClickListener(this);
        moneyReduce1.setOnClickListener(this);
        moneyReduce10.setOnClickListener(this);
        increaseMileage500 = (ImageView) findViewById(R.id.indent_increase500);
        increaseMileage500.setOnClickListener(this);
        increaseMileage1000 = (ImageView) findViewById(R.id.indent_increase1000);
        increaseMileage1000.setOnClickListener(this);
        reduceMileage = (ImageView) findViewById(R.id.indent_reduce500);
        reduceMileage.setOnClickListener(this);
        moneyAdjustmentLayout = (LinearLayout) findViewById(R.id.money_adjustment);
        moneyAdjustmentTipLayout = (LinearLayout) findViewById(R.id.money_adjustment_tip);
        vLine = findViewById(R.id.vline);
        increaseTime5 = findViewById(R.id.indent_time_increase5);
        increaseTime5.setOnClickListener(this);
        reduceTime5 = findViewById(R.id.indent_time_reduce5);
        reduceTime5.setOnClickListener(this);
        // The drawer holds the mileage, time and money adjustment buttons, and every one of them
        // closes it after applying its step. It can only be swiped open in screen-adjust mode.
        drawerLayout = (DrawerLayout) findViewById(R.id.drawer_layout);
        if (AdjustDistanceTools.useScreen()) {
            drawerLayout.setDrawerLockMode(DrawerLayout.LOCK_MODE_UNLOCKED);
        } else {
            drawerLayout.setDrawerLockMode(DrawerLayout.LOCK_MODE_LOCKED_CLOSED);
        }
        gpsSatelliteTx = (TextView) findViewById(R.id.gps_status_tx);

        // The debug panel stays hidden until the info text is tapped repeatedly. While it is
        // visible, the runnable appends meter state to debugTx every second.
        debugView = findViewById(R.id.indent_debug_view);
        debugTx = (EditText) findViewById(R.id.indent_debug_tx);
        findViewById(R.id.indent_info_tx).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // clickCount is never reset. The debug view first appears on the sixth tap, and
                // after that every tap toggles it.
                clickCount++;
                if (debugView.getVisibility() == View.VISIBLE) {
                    debugView.setVisibility(View.GONE);
                } else {
                    if (clickCount > 5) {
                        debugView.setVisibility(View.VISIBLE);
                    }
                }
            }
        });
    }

    public DrawerLayout drawerLayout;

    /**
     * The TTS announcement and mBDNaviHelper are created before the views. The navigation
     * lifecycle forwards below all skip a null helper.
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setMaxVolume();
        BDTTSHelper.getBDTTSHelper(this).speak(IndentTools.getInstance(Indent.this).getCreateTTSString());
        mBDNaviHelper = new BDNaviHelper(this);
        initView();
        loadData();
    }

    /**
     * Despite the name, it only switches the speakerphone off when it is on; no volume level is
     * changed here. Failures are printed and ignored.
     */
    public void setMaxVolume() {
        try {
            AudioManager audioManager = (AudioManager) getSystemService(Context.AUDIO_SERVICE);
            if (audioManager != null) {
                if (audioManager.isSpeakerphoneOn()) {
                    audioManager.setSpeakerphoneOn(false);
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * setIntent is not called, so getIntent() keeps returning the original intent, and extras from
     * a new intent are never seen by loadData.
     */
    @Override
    protected void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
    }

    private BDNaviHelper mBDNaviHelper;

    /**
     * Restarting repeats the whole loadData pass, which restarts the service and registers a fresh
     * receiver; initService then runs again once the broadcast arrives.
     */
    @Override
    protected void onRestart() {
        super.onRestart();
        loadData();
    }

    private GestureDetector mGestureDetector; //触屏控制

    @Override
    public boolean onTouch(View v, MotionEvent event) {
        if (mGestureDetector != null) {
            mGestureDetector.onTouchEvent(event);
        }
        return true;
    }

    /**
     * The request needs startTime, which setValues parses from values[18]. Until then it checks
     * again every five seconds, with no limit. The start time is sent formatted as "yyyy-MM-dd
     * HH:mm:ss".
     */
    private void getOrderId() {
        if (startTime!=null) {
            SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
            String createTime = sdf.format(startTime);
            PreCreateOrderApi.getOrderId(createTime, buy_insurance, customer_phone, need_send, start_need_send, Integer.parseInt(start_send_status), new BeeApiCallBack() {
                        @Override
                        public void onSuccess(int code, String msg, Object result) {
                            // Only code 0 counts as success. The returned id is written to
                            // Globals, so a recreated activity picks it up in loadData.
                            if (code == 0) {
                                String orderId = (String) result;
                                if (orderId != null) {
                                    mOrderId = orderId;
                                }
                                Globals.setOrderId(orderId);
                            }
                        }

                        @Override
                        public void onFailed(int code, String msg, Object result) {
                            // Shares retrycount with every earlier call, so retries stop for good
                            // after ten, whichever order they belonged to.
                            retrycount++;
                            if (retrycount > 10) {
                                return;
                            }
                            handler.postDelayed(new Runnable() {
                                @Override
                                public void run() {
                                    getOrderId();
                                }
                            }, 5 * 1000);
                        }
                    }
            );

        } else {
            handler.postDelayed(new Runnable() {
                @Override
                public void run() {
                    getOrderId();
                }
            }, 5 * 1000);
        }
    }

    /**
     * Builds one line of meter state from fixed positions of the getIndent array: 9 is driving, 10
     * waiting, 16 and 17 the last latitude and longitude, and 8 the distance. It then adds this
     * screen's path sum and the service's location source, debug distance and track.
     */
    void updateDebug() {
        if (service == null || service.indent == null) {
            return;
        }

        String[] debug = service.indent.getIndent();
        if (debug == null) {
            return;
        }
        StringBuilder builder = new StringBuilder();
        if (builder.length() > 100000) {
            builder = new StringBuilder();
        }
        builder.append(new Date());
        builder.append("isDriving").append(":").append(debug[9]).append(" ");
        builder.append("isWaiting").append(":").append(debug[10]).append(" ");
        builder.append("last_lat").append(":").append(debug[16]).append(" ");
        builder.append("last_lon").append(":").append(debug[17]).append(" ");
        builder.append("distance").append(":").append(debug[8]).append(" ");
        builder.append("baidu distance").append(":").append(sum).append(" ");
        builder.append("isBDLocation").append(":").append(service.indent.isUseBaiduLocation()).append(" ");
        builder.append("Debug dis").append(":").append(service.indent.getDebugDistance()).append("\n");
        builder.append("track").append(":").append(service.indent.getTrack()).append("\n");
        Log.d(TAG, "debug info = " + builder.toString());
        // The text is appended, never replaced, so the panel keeps every line written while it was
        // open. Disabling the field stops edits, and moving the selection to the end keeps the
        // newest line in view.
        try {
            debugTx.append(builder.toString());
            debugTx.setCursorVisible(false);
            debugTx.setEnabled(false);
            debugTx.setSelection(debugTx.getText().length());
        } catch (Exception ex) {
        }
    }

    /**
     * Removes the floating window that onPause added, refreshes the views from the service if it
     * is attached, and queues the one-second runnable.
     */
    @Override
    protected void onResume() {
        super.onResume();
        FloatViewManager.getFloatViewManager(this).removeFloatView();
        this.checkLocationService();
        if (service != null && service.indent != null) {
            setValues(service.indent.getIndent());

        }

        handler.postDelayed(runnable, 1000);
        if (mBDNaviHelper != null) {
            mBDNaviHelper.onResume();
        }
    }

    /**
     * Order start time parsed from values[18]. The runnable and getOrderId both wait while it is
     * null.
     */
    Date startTime;

    /**
     * Maps the service's array into the views: 21 is the price shown in both cash and price, 22
     * the mileage, 23 the time, 9 driving and 10 waiting. The navigation overlay's "float" card is
     * updated with the same values.
     */
    private void setValues(String[] values) {
        if (values != null) {
            isDriving=Boolean.parseBoolean(values[9]);
            String dateTime = values[18];
            startTime = Globals.getDateFromDateString(dateTime);
            cashValue.setText(values[21]);
            priceValue.setText(values[21]);
            mileageValue.setText(values[22]);
            timeValue.setText(values[23]);
            boolean isWaiting = Boolean.parseBoolean(values[10]);
            if (mNaviFrame != null && mNaviFrame.getChildCount() > 0) {
                View v = mNaviFrame.findViewWithTag("float");
                if (v != null) {
                    TextView mile = (TextView) v.findViewById(R.id.float_mile_tx);
                    mile.setText(values[22]);
                    TextView price = (TextView) v.findViewById(R.id.float_price_tx);
                    price.setText(values[21]);

                }
            }

            // Only switches into the driving layout. A false flag leaves the current layout
            // untouched, because the non-driving state is the layout's initial one.
            if (isDriving) {
                moneyAdjustmentLayout.setVisibility(View.GONE);
                moneyAdjustmentTipLayout.setVisibility(View.GONE);
                vLine.setVisibility(View.GONE);
                cancel.setVisibility(View.GONE);
                reduceMileage.setEnabled(true);
                reduceMileage.setAlpha(1.0f);
                start.setEnabled(false);
                start.setVisibility(View.INVISIBLE);
                stop.setEnabled(true);
                stop.setVisibility(View.VISIBLE);
                wait.setVisibility(View.VISIBLE);

                if (isWaiting) {
                    wait.setSelected(true);
                    wait.setText(R.string.button_waiting);
                } else {
                    wait.setSelected(false);
                    wait.setText(R.string.button_wait);
                }
            }
        }
    }

    /**
     * Keeps one fee request in flight at a time. The runnable's five-second ticks and the start
     * button can both call payIndentPrice.
     */
    private boolean isPaying = false;

    /**
     * Checks with CanOrderFeeApi whether the fee can be charged for the logged-in user. Only code
     * 0 marks the order paid in IndentTools and calls listener.onSuccess. A non-zero code
     * delivered to onSuccess clears the flag and the progress bar but calls neither listener
     * method.
     */
    private void payIndentPrice(final OnPayIndentPriceListener listener) {
        if (isPaying) {
            return;
        }
        isPaying = true;
        showProcessBar();
        String user_id = ProfileTools.getInstance().getLoginBean().user_id;
        String phone = ProfileTools.getInstance().getPhoneNumber();
        CanOrderFeeApi.exec(user_id, phone, new BeeApiCallBack() {

            @Override
            public void onSuccess(int code, String msg, Object result) {
                isPaying = false;
                closeProcessBar();
                if (code == 0) {
                    IndentTools.getInstance(Indent.this).payIndentPrice();
                    if (listener != null) {
                        listener.onSuccess();
                    }
                }
            }

            @Override
            public void onFailed(int code, String msg, Object result) {
                isPaying = false;
                closeProcessBar();
                if (listener != null) {
                    listener.onFailed(code, msg);
                }

            }
        });

    }

    /**
     * If the fee is already recorded as paid, the drive starts at once; otherwise it starts only
     * after a successful fee call. Failures end in either the recharge dialog or the network error
     * dialog.
     */
    private void canStartDrive() {
        if (IndentTools.getInstance(this).isPayIndentPrice()) {
            startDrive();
        } else {
            payIndentPrice(new OnPayIndentPriceListener() {
                @Override
                public void onSuccess() {
                    startDrive();
                }

                @Override
                public void onFailed(int code, String msg) {
                    // 19 / 20: balance too low to pay the order fee
                    if (code == 19 || code == 20) {
                        showRechargeDialog();
                    } else {
                        showNetFailDialog(code, msg);
                    }

                }
            });
        }
    }

    /**
     * Tag "10001" is routed in onDialogClick, where the second button opens the recharge screen.
     */
    private void showRechargeDialog() {
        String[] buttons = {getString(R.string.button_cancel), getString(R.string.text_recharge)};
        MessageDialog dialog = new MessageDialog(this, "10001", MessageDialog.STYLE_HORIZONTAL_2, null, getString(R.string.dialog_message_recharge_zero), buttons);
        dialog.setOnDialogListener(this);
        dialog.show();
    }

    /**
     * Switches the UI into driving mode by hand, without waiting for the service. The
     * reduce-mileage button is re-enabled here because the runnable greys it out after ten idle
     * minutes.
     */
    private void startDrive() {
        BDTTSHelper.getBDTTSHelper(Indent.this).speak(IndentTools.getInstance(Indent.this).getStartTTSString());
        isDriving = true;
        moneyAdjustmentLayout.setVisibility(View.GONE);
        moneyAdjustmentTipLayout.setVisibility(View.GONE);
        vLine.setVisibility(View.GONE);
        cancel.setVisibility(View.GONE);
        reduceMileage.setEnabled(true);
        reduceMileage.setAlpha(1.0f);
        // The label follows the boolean returned by startWaitingTimer, while the selection below
        // follows isWaiting(). Both are read from the service at this moment.
        if (service.indent.startWaitingTimer()) {
            wait.setText(R.string.button_waiting);
        } else {
            wait.setText(R.string.button_wait);
        }
        start.setEnabled(false);
        start.setVisibility(View.INVISIBLE);
        stop.setEnabled(true);
        stop.setVisibility(View.VISIBLE);
        wait.setVisibility(View.VISIBLE);

        if (service.indent.isWaiting()) {
            wait.setSelected(true);
        } else {
            wait.setSelected(false);
        }
        // After driving begins, the centered begin button that onNaviStart may have added would
        // only repeat the start, so it is taken out of the overlay.
        View begin = mNaviFrame.findViewWithTag("begin");
        if (begin != null) {
            mNaviFrame.removeView(begin);
        }
        // The meter starts before the order id is requested. getOrderId then needs startTime, and
        // retries every five seconds until setValues supplies it.
        service.indent.startDrive();
        if (TextUtils.isEmpty(mOrderId)) {
            getOrderId();
        }
    }

    /**
     * Dispatches on view identity. The adjustment branches dereference service.indent directly, so
     * they only work once initService has run.
     */
    @Override
    public void onClick(View view) {
        if (view == start) {

            // With GPS off, only an information dialog appears. It shares tag "1000" with the stop
            // dialog but has no listener, so it can never trigger an upload.
            if (DeviceGPSTools.getInstance(Indent.this).isGPSEnabled()) {
                canStartDrive();

            } else {
                String[] buttons = {getString(R.string.button_cancel)};
                MessageDialog dialog = new MessageDialog(this, "1000", MessageDialog.STYLE_VERTICAL_1, null, getString(R.string.dialog_message_location_for_home), buttons);
                dialog.show();
            }
        } else if (view == stop) {
            // Confirming this "1000" dialog calls uploadOrder from onDialogClick; onPrevState
            // builds the same dialog.
            String[] buttons = {getString(R.string.button_cancel), getString(R.string.button_confirm)};
            MessageDialog dialog = new MessageDialog(this, "1000", MessageDialog.STYLE_HORIZONTAL_2, null, getString(R.string.dialog_message_stop_order), buttons);
            dialog.setOnDialogListener(this);
            dialog.show();
        } else if (view == wait) {
            if (service.indent.startWaitingTimer()) {
                wait.setSelected(true);
                wait.setText(R.string.button_waiting);
            } else {
                wait.setSelected(false);
                wait.setText(R.string.button_wait);
            }
        } else if (view == cancel) {
            showCancelOrderDialog();
        } else if (view == navi) {
            // While a route is active, the button only brings the hidden map back instead of
            // choosing a new destination.
            if (mIsNavi) {
                setNaviMapVisibility(true);
                return;
            }
            // The helper returns a destination picker. The callbacks below replace its contents in
            // mNaviFrame with the running navigation or clear the frame when it closes.
            View v = mBDNaviHelper.getSelectEndView(new BDNaviHelper.onNaviCallBack() {
                @Override
                public void onSelectEndClose() {
                    mNaviFrame.removeAllViews();
                }

                @Override
                public void onNaviStart(View v) {
                    if (service != null && service.indent != null) {
                        // Counts how many times navigation was started for the order; the number
                        // is uploaded later through getNavicount.
                        service.indent.setNavicount();
                        LogUtil.d("Indent", "setNavicount");

                    }

                    mNaviFrame.removeAllViews();
                    // The frame is rebuilt with children tagged "navi", "min", "float" and, before
                    // driving, "begin". onKeyDown, setValues and handleMessage find them by these
                    // tags.
                    mNaviFrame.addView(v, new FrameLayout.LayoutParams(FrameLayout.LayoutParams.MATCH_PARENT, FrameLayout.LayoutParams.MATCH_PARENT));
                    v.setTag("navi");
                    final Button min = new Button(Indent.this);
                    min.setText(R.string.navi_min);
                    min.setBackgroundResource(R.mipmap.button_exit);

                    min.setPadding(getResources().getDimensionPixelOffset(R.dimen.margin8), getResources().getDimensionPixelOffset(R.dimen.margin8), getResources().getDimensionPixelOffset(R.dimen.margin8), getResources().getDimensionPixelOffset(R.dimen.margin8));
                    min.setTextColor(Color.WHITE);
                    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
                        min.setElevation(10);
                    }
                    FrameLayout.LayoutParams minParams = new FrameLayout.LayoutParams(FrameLayout.LayoutParams.WRAP_CONTENT, FrameLayout.LayoutParams.WRAP_CONTENT);
                    minParams.gravity = Gravity.TOP | Gravity.RIGHT;
                    minParams.topMargin = getResources().getDimensionPixelOffset(R.dimen.navi_edai_marginTop);
                    minParams.rightMargin = getResources().getDimensionPixelOffset(R.dimen.margin8);
                    mNaviFrame.addView(min, minParams);
                    min.setTag("min");

                    final View floatview = LayoutInflater.from(Indent.this).inflate(R.layout.layout_float_order, null);
                    TextView mile = (TextView) floatview.findViewById(R.id.float_mile_tx);
                    // A zero mileage is written as "0.00"; any other value uses the default double
                    // formatting.
                    mile.setText(IndentTools.getInstance(Indent.this).getTotalMileageDisplay() == 0 ? "0.00" : "" + IndentTools.getInstance(Indent.this).getTotalMileageDisplay());
                    TextView priceTx = (TextView) floatview.findViewById(R.id.float_price_tx);
                    priceTx.setText("" + IndentTools.getInstance(Indent.this).getTotalPrice());
                    FrameLayout.LayoutParams lpf = new FrameLayout.LayoutParams(getResources().getDimensionPixelOffset(R.dimen.navi_float_w), FrameLayout.LayoutParams.WRAP_CONTENT);
                    lpf.gravity = Gravity.TOP | Gravity.CENTER_HORIZONTAL;
                    lpf.topMargin = getResources().getDimensionPixelOffset(R.dimen.margin24);

                    mNaviFrame.addView(floatview, lpf);
                    floatview.setTag("float");
                    Button begin = null;
                    // A begin button is offered only before driving starts. Pressing it goes
                    // through the normal start button, so the GPS and fee checks still apply.
                    if (!isDriving) {
                        begin = new Button(Indent.this);
                        begin.setTextAppearance(Indent.this, R.style.button_indent);
                        begin.setText(R.string.button_drive);
                        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
                            begin.setElevation(10);
                        }
                        begin.setBackgroundResource(R.mipmap.btn_indent_normal);

                        begin.setPadding(getResources().getDimensionPixelOffset(R.dimen.margin64), getResources().getDimensionPixelOffset(R.dimen.margin40), getResources().getDimensionPixelOffset(R.dimen.margin64), getResources().getDimensionPixelOffset(R.dimen.margin40));
                        lpf = new FrameLayout.LayoutParams(FrameLayout.LayoutParams.WRAP_CONTENT, FrameLayout.LayoutParams.WRAP_CONTENT);
                        lpf.gravity = Gravity.CENTER;
                        mNaviFrame.addView(begin, lpf);
                        begin.setTag("begin");
                        begin.setOnClickListener(new Click(v, min, begin, floatview));
                    }
                    // The min and begin buttons share one Click instance type, which decides by
                    // view identity what to do.
                    min.setOnClickListener(new Click(v, min, begin, floatview));
                    Utils.hideInput(Indent.this);
                    setNaviMapVisibility(true);
                    setNaviButtonStatus(true);
                }

                @Override
                public void onNaviEnd() {
                    mNaviFrame.removeAllViews();
                    setNaviMapVisibility(false);
                    setNaviButtonStatus(false);
                }
            });
            // Shows the picker full-frame. onKeyDown clears the frame when it finds a child tagged
            // "SelectEnd".
            mNaviFrame.removeAllViews();
            mNaviFrame.addView(v);
            mNaviFrame.setVisibility(View.VISIBLE);
        } else if (view == increaseMileage500) {
            // The drawer steps are +500, +1000 and −500 for distance, ±10 minutes for time and ±1
            // or ±10 for price. Each step closes the drawer.
            service.indent.adjustDistance(500);
            drawerLayout.closeDrawer(Gravity.LEFT);
        } else if (view == increaseMileage1000) {
            service.indent.adjustDistance(1000);
            drawerLayout.closeDrawer(Gravity.LEFT);
        } else if (view == reduceMileage) {
            service.indent.adjustDistance(-500);
            drawerLayout.closeDrawer(Gravity.LEFT);
        } else if (view == increaseTime5) {
            service.indent.adjustMinutes(10);
            drawerLayout.closeDrawer(Gravity.LEFT);
        } else if (view == reduceTime5) {
            service.indent.adjustMinutes(-10);
            drawerLayout.closeDrawer(Gravity.LEFT);
        } else if (view == moneyIncrease1) {
            service.indent.adjustPrice(1.0);
            drawerLayout.closeDrawer(Gravity.LEFT);
        } else if (view == moneyIncrease10) {
            service.indent.adjustPrice(10.0);
            drawerLayout.closeDrawer(Gravity.LEFT);
        } else if (view == moneyReduce1) {
            service.indent.adjustPrice(-1.0);
            drawerLayout.closeDrawer(Gravity.LEFT);
        } else if (view == moneyReduce10) {
            service.indent.adjustPrice(-10.0);
            drawerLayout.closeDrawer(Gravity.LEFT);
        }


    }

    /**
     * Showing the map also makes the window full screen, and hiding it restores the normal window.
     */
    private void setNaviMapVisibility(boolean visibility) {
        if (visibility) {
            mNaviFrame.setVisibility(View.VISIBLE);
            setFullScreen();
        } else {
            quitFullScreen();
            mNaviFrame.setVisibility(View.GONE);

        }
    }

    /**
     * True from onNaviStart to onNaviEnd; only setNaviButtonStatus changes it.
     */
    private boolean mIsNavi = false;

    private void setNaviButtonStatus(boolean isNavi) {
        if (isNavi) {
            navi.setText(getString(R.string.button_show_navi));
            navi.setTextColor(Color.GREEN);
        } else {
            navi.setText(getString(R.string.button_set_navi));
            navi.setTextColor(Color.WHITE);
        }

        mIsNavi = isNavi;
    }

    /**
     * Tag "2000" is routed in onDialogClick, where the second button sends CancelOrderApi.
     */
    private void showCancelOrderDialog() {
        String[] buttons = {getString(R.string.button_cancel), getString(R.string.button_confirm)};
        MessageDialog dialog = new MessageDialog(this, "2000", MessageDialog.STYLE_HORIZONTAL_2_DIFFERENT,
                null, getString(R.string.dialog_message_cancel_order), buttons);
        dialog.setOnDialogListener(this);
        dialog.show();
    }

    /**
     * 设置全屏
     */
    private void setFullScreen() {
        getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN,
                WindowManager.LayoutParams.FLAG_FULLSCREEN);
    }

    /**
     * 退出全屏
     */
    private void quitFullScreen() {
        // Clears FLAG_FULLSCREEN through the window attributes and also drops
        // FLAG_LAYOUT_NO_LIMITS, so the layout is limited to the normal screen area again.
        final WindowManager.LayoutParams attrs = getWindow().getAttributes();
        attrs.flags &= (~WindowManager.LayoutParams.FLAG_FULLSCREEN);
        getWindow().setAttributes(attrs);
        getWindow().clearFlags(WindowManager.LayoutParams.FLAG_LAYOUT_NO_LIMITS);
    }

    /**
     * Latest values handed over by the listener callbacks. handleMessage reads them when it
     * handles the matching code.
     */
    private String time;
    private String price;
    private String mileage;

    /**
     * Each callback stores its value and posts a code: 1000 time, 2000 price, 3000 mileage, 4000
     * automatic driving and 5000 missing GPS data. The views are only touched in handleMessage.
     */
    @Override
    public void onIndentTime(String time) {
        this.time = time;
        sendOnUiChangeEvent(1000);
    }

    @Override
    public void onIndentPrice(String price) {
        this.price = price;
        sendOnUiChangeEvent(2000);

    }

    @Override
    public void onIndentMileage(String mileage) {
        this.mileage = mileage;
        sendOnUiChangeEvent(3000);

    }

    @Override
    public void onIndentAutoDriving() {
        sendOnUiChangeEvent(4000);

    }

    @Override
    public void onIndentNoGPSData() {
        sendOnUiChangeEvent(5000);
    }

    /**
     * Every exception while updating views is swallowed, and the message is always reported as
     * handled.
     */
    @Override
    public boolean handleMessage(Message msg) {
        try {
            if (msg.what == 1000) {
                timeValue.setText(time);
            } else if (msg.what == 2000) {
                cashValue.setText(String.valueOf(price));
                priceValue.setText(String.valueOf(price));
                if (mNaviFrame != null && mNaviFrame.getChildCount() > 0) {
                    View v = mNaviFrame.findViewWithTag("float");
                    if (v != null) {
                        TextView priceTx = (TextView) v.findViewById(R.id.float_price_tx);
                        priceTx.setText(price);
                    }

                }

            } else if (msg.what == 3000) {

                mileageValue.setText(mileage);

                if (mNaviFrame != null && mNaviFrame.getChildCount() > 0) {
                    View v = mNaviFrame.findViewWithTag("float");
                    if (v != null) {
                        TextView mile = (TextView) v.findViewById(R.id.float_mile_tx);
                        mile.setText(mileage);
                    }

                }
                // floatview is the separate floating window from addFloat, not the "float" card
                // inside the navigation frame, so both are kept in step.
                if (floatview != null) {
                    TextView mile = (TextView) floatview.findViewById(R.id.float_mile_tx);
                    if (mile != null)
                        mile.setText(mileage);
                }
            } else if (msg.what == 4000) {
                // Automatic driving refreshes the wait button from the boolean returned by
                // startWaitingTimer, the same way a tap does.
                if (service.indent.startWaitingTimer()) {
                    wait.setSelected(true);
                    wait.setText(R.string.button_waiting);
                } else {
                    wait.setSelected(false);
                    wait.setText(R.string.button_wait);
                }
            } else if (msg.what == 5000) {
                // Only one no-GPS warning is shown at a time; repeated 5000 codes are ignored
                // while the dialog is on screen.
                if (noGpsWarningDialog == null || !noGpsWarningDialog.isShowing()) {
                    String[] buttons = {getString(R.string.button_confirm)};
                    noGpsWarningDialog = new MessageDialog(this, "10000", MessageDialog.STYLE_VERTICAL_1, null, getString(R.string.no_gps_data), buttons);
                    noGpsWarningDialog.show();
                }

            }
        } catch (Exception ex) {
        }
        return true;
    }

    /**
     * Binds the screen to the service singleton, makes this activity its meter listener and fills
     * the views at once. It only runs from the receiver.
     */
    private void initService() {
        service = IndentServiceMain.getInstance();
        service.indent.setOnIndentListener(Indent.this);
        setValues(service.indent.getIndent());
    }

    public class IndentServiceReceiver extends BroadcastReceiver {
        @Override
        public void onReceive(Context context, Intent intent) {
            if (intent.getAction().equals("indent_service_receiver_started")) {
                initService();
            }
        }
    }

    /**
     * Handles location fixes and media-key notifications and always returns false.
     */
    @Override
    public boolean handleNotifyMessage(Message msg) {
        switch (msg.what) {
            case NotifyMsgCode.NOTIFY_CODE_LOCATION_METER: // location update for the meter
                LogUtil.d("Indent", "NotifyMsgCode.NOTIFY_CODE_LOCATION_METER");
                BDLocation loc = (BDLocation) msg.obj;
                // A fix is only recorded while the order is unfinished and the meter is driving.
                // Before driving, the method returns early and nothing is added to path.
                if (!IndentTools.getInstance(Indent.this).isFinish()) {
                    if (loc != null) {
                        if (!IndentTools.getInstance(Indent.this).isDriving()) {
                            LogUtil.d("Indent", "NOTIFY_CODE_LOCATION_METER isDriving = false");
                            return false;
                        }
                        path.add(loc);
                        sum = calculateDistance();
                        LogUtil.d("Indent", "NOTIFY_CODE_LOCATION_METER sum = " + sum);
                        // Once the accumulated path passes 300 and the meter still has no
                        // unadjusted mileage, the meter switches to these fixes and takes the path
                        // sum as its total. For example, legs adding up to 320 give
                        // setTotalMileage(320), and every later fix goes to handleBDLocation.
                        if (sum > 300 && IndentTools.getInstance(Indent.this).getMileageWithOutAdjust() == 0) {
                            IndentTools.getInstance(Indent.this).setUseBaiduLocation(true);
                            LogUtil.d("Indent", "NOTIFY_CODE_LOCATION_METER setTotalMileage = " + sum);
                            IndentTools.getInstance(Indent.this).setTotalMileage(sum);
                        }
                        if (IndentTools.getInstance(Indent.this).isUseBaiduLocation()) {
                            IndentTools.getInstance(Indent.this).handleBDLocation(loc);
                        }

                    }

                }
                break;
            case NotifyMsgCode.NOTIFY_CODE_BLUETOOTH_HEADSET: // media key event
                KeyEvent e = (KeyEvent) msg.obj;
                // Previous and next change the distance by 1000 and announce it, while play or
                // pause reads the order out loud.
                switch (e.getKeyCode()) {
                    case KeyEvent.KEYCODE_MEDIA_PREVIOUS:
                        if (service != null && service.indent != null) {
                            service.indent.adjustDistance(-1000);
                            BDTTSHelper.getBDTTSHelper(this).speak("减少1公里");
                        }
                        break;
                    case KeyEvent.KEYCODE_MEDIA_PLAY:
                    case KeyEvent.KEYCODE_MEDIA_PAUSE:
                        BDTTSHelper.getBDTTSHelper(this).speak(IndentTools.getInstance(Indent.this).getOrderTTSString());
                        break;
                    case KeyEvent.KEYCODE_MEDIA_NEXT:
                        if (service != null && service.indent != null) {
                            service.indent.adjustDistance(1000);
                            BDTTSHelper.getBDTTSHelper(this).speak("增加1公里");
                        }
                        break;
                    default:
                        break;
                }

                break;
        }
        return false;
    }

    /**
     * Adds Distance.bdDistance over consecutive pairs, so zero or one point gives 0. Three points
     * with legs of 100 and 150 give 250.
     */
    private double calculateDistance() {
        double dis = 0.0d;
        for (int i = 1; i < path.size(); i++) {
            BDLocation b = path.get(i - 1);
            BDLocation e = path.get(i);
            dis += Distance.bdDistance(b, e);
        }
        return dis;
    }

    private MessageDialog noGpsWarningDialog;

    /**
     * Every branch acts only on position 2. The two-button dialogs built here list cancel first
     * and the action second.
     */
    @Override
    public void onDialogClick(String tag, int position, String value) {
        if (tag.equals("1000")) {
            if (position == 2) {
                uploadOrder();
            }
        } else if (tag.equals("2000")) {
            if (position == 2) {
                showProcessBar();
                // Only code 0 ends the order. Any other code is passed to onFailed, which shows
                // the error and leaves the order running.
                CancelOrderApi.cancelOrder(mOrderId, new BeeApiCallBack() {
                    @Override
                    public void onSuccess(int code, String msg, Object result) {
                        if (code == 0) {
                            try {
                                if (receiver != null) {
                                    unregisterReceiver(receiver);
                                }
                                receiver = null;
                            } catch (Exception ex) {
                            }
                            // The service is marked closed before it is stopped. A recharge flag
                            // of "true" triggers returnCast, and navigation is shut down before
                            // the screen finishes.
                            service.setCloseIndent(true);
                            Intent startIntent = new Intent(Indent.this, IndentServiceMain.class);
                            stopService(startIntent);
                            if (ProfileTools.getInstance().getRecharge().equals("true")) {
                                ProfileTools.getInstance().returnCast();
                            }
                            if (mBDNaviHelper != null) {
                                mBDNaviHelper.performExit();
                                mBDNaviHelper.endNavi();
                            }
                            isNormalClose = true;
                            finish();
                            Globals.setOrderId("");
                            BDTTSHelper.getBDTTSHelper(Indent.this).speak(IndentTools.getInstance(Indent.this).getCancelTTSString());

                        } else {
                            onFailed(code, msg, result);
                        }

                    }

                    @Override
                    public void onFailed(int code, String msg, Object result) {
                        closeProcessBar();
                        showNetFailDialog(code, msg);
                    }
                });

            }
        } else if (tag.equals("3000")) {
            if (position == 2) {
                // Opens screen 24 through setScreen.
                setScreen(24);
            }
        } else if (tag.equals("4000")) {
            if (position == 2) {
                //开车
                canStartDrive();
            }
        } else if (tag.equals("10001")) {
            if (position == 2) {
                setScreen(NavigationActivity.SCREEN_RECHARGE);
            }
        }
    }

    private void uploadOrder() {
        try {
            // Stops the periodic tick first so it cannot start a second upload while this one is
            // in flight; a refused or failed upload starts it again. If anything below throws,
            // nothing is uploaded and the tick stays stopped until the next onResume.
            handler.removeCallbacks(runnable);
            if (service == null) {
                service = IndentServiceMain.getInstance();
            }

            // Reads the meter's current array. time combines values[13] times 60 with values[12],
            // so 1 and 25 give 85.
            String[] values = service.indent.getIndent();
            int time = Integer.parseInt(values[13]) * 60 + Integer.parseInt(values[12]);
            boolean isbd = IndentTools.getInstance(Indent.this).isUseBaiduLocation();
            // Converted coordinates are sent only when conversion succeeded and the meter is not
            // using Baidu fixes. Otherwise the raw strings from values 14 to 17 are used, since
            // Baidu fixes are presumably already in that system.
            LatLng sl = GpsToBDUtils.convertGpsToBD(values[14], values[15]);
            LatLng el = GpsToBDUtils.convertGpsToBD(values[16], values[17]);
            // The fare rule comes from array slots 0 to 7 and 34 to 36 and is sent as a JSON
            // string next to the totals.
            JSONObject rule = new JSONObject();
            rule.put("initiate_price", values[0]);
            rule.put("float_price", values[1]);
            rule.put("initiate_mileage", values[2]);
            rule.put("overstep_mileage", values[3]);
            rule.put("overstep_mileage_price", values[4]);
            rule.put("initiate_time", values[5]);
            rule.put("overstep_time", values[6]);
            rule.put("overstep_time_price", values[7]);
            rule.put("return_fee_mileage", values[34]);
            rule.put("return_fee_overstep_mileage", values[35]);
            rule.put("return_fee_overstep_price", values[36]);
            showProcessBar();
            // Besides the totals and track, this sends the adjustment and diagnostic counters
            // gathered by IndentTools, along with the insurance, phone and send options from
            // loadData.
            UploadApi.uploadOrder(mOrderId, values[21], "" + IndentTools.getInstance(Indent.this).getTotalMileageDisplay(), time + "", sl != null && !isbd ? sl.latitude + "" : values[14], sl != null && !isbd ? sl.longitude + "" : values[15], (el != null && !isbd) ? el.latitude + "" : values[16], (el != null && !isbd) ? el.longitude + "" : values[17], values[18], values[19], ProfileTools.getInstance().getRecharge(), rule.toString(), IndentTools.getInstance(Indent.this).getTrack(), isbd ? "1" : "0", IndentTools.getInstance(this).getAddMinutes(), IndentTools.getInstance(this).getAddMiles(), IndentTools.getInstance(this).getStatelites_mon(), IndentTools.getInstance(this).getScreenoffcount(), IndentTools.getInstance(this).getBackcount(), IndentTools.getInstance(this).getCrashcount(), IndentTools.getInstance(this).getNavicount(), buy_insurance, customer_phone, need_send, new BeeApiCallBack() {
                @Override
                public void onSuccess(int code, String msg, Object result) {
                    if (code == 0) {
                        try {
                            if (receiver != null) {
                                unregisterReceiver(receiver);
                            }
                            receiver = null;
                        } catch (Exception ex) {
                        }
                        // Mirrors the cancel path, except that it opens the history details with the returned
                        // HistoryBean and end_order set.
                        service.setCloseIndent(true);
                        Intent startIntent = new Intent(Indent.this, IndentServiceMain.class);
                        stopService(startIntent);
                        if (mBDNaviHelper != null) {
                            mBDNaviHelper.performExit();
                            mBDNaviHelper.endNavi();
                        }
                        isNormalClose = true;
                        Intent intent = getIntent(NavigationActivity.SCREEN_HISTORY_DETAILS);
                        Bundle b = new Bundle();
                        b.putSerializable("history", (HistoryBean) result);
                        intent.putExtras(b);
                        intent.putExtra("end_order", true);
                        setScreen(intent);
                        finish();
                        Globals.setOrderId("");
                        BDTTSHelper.getBDTTSHelper(Indent.this).speak(IndentTools.getInstance(Indent.this).getEndTTSString());
                    } else {
                        onFailed(code, msg, result);
                    }

                }

                @Override
                public void onFailed(int code, String msg, Object result) {
                    closeProcessBar();
                    showNetFailDialog(code, msg);
                    // the meter goes on ticking until the order is uploaded
                    handler.postDelayed(runnable, 1000);
                }
            });

        } catch (Exception ex) {
        }
    }

    /**
     * After finishing, clears every pending task on handler: the runnable, order-id retries and a
     * queued float message. None of them can fire on a finished screen.
     */
    @Override
    public void finish() {
        super.finish();
        if (handler != null) {
            handler.removeCallbacksAndMessages(null);
        }
    }

    /**
     * Going back to the previous state asks the same stop-order question as the stop button, so
     * leaving always goes through upload confirmation.
     */
    @Override
    protected void onPrevState() {
        String[] buttons = {getString(R.string.button_cancel), getString(R.string.button_confirm)};
        MessageDialog dialog = new MessageDialog(this, "1000", MessageDialog.STYLE_HORIZONTAL_2, null, getString(R.string.dialog_message_stop_order), buttons);
        dialog.setOnDialogListener(this);
        dialog.show();
    }

    /**
     * Unless the screen is finishing, posts MSG_ADD_FLOAT so a floating window shows the meter
     * while the app is in the background; onResume removes it. Each pause is counted by
     * setBackcount.
     */
    @Override
    protected void onPause() {
        super.onPause();
        if (!isFinishing()) {
            handler.sendEmptyMessage(MSG_ADD_FLOAT);
        }
        if (service != null && service.indent != null) {
            service.indent.setBackcount();
            LogUtil.d("Indent", "setBackcount");
        }
        if (mBDNaviHelper != null) {
            mBDNaviHelper.onPause();
        }
    }

    private View floatview;

    /**
     * Inflates the floating meter with the current mileage and price and hands it to
     * FloatViewManager. Failures are swallowed, and the window is then simply not shown.
     */
    private void addFloat() {
        try {
            floatview = LayoutInflater.from(this).inflate(R.layout.layout_float_view, null, false);
            TextView mile = (TextView) floatview.findViewById(R.id.float_mile_tx);
            mile.setText("" + IndentTools.getInstance(this).getTotalMileageDisplay());
            TextView priceTx = (TextView) floatview.findViewById(R.id.float_price_tx);
            priceTx.setText("" + IndentTools.getInstance(this).getTotalPrice());
            ImageView icon = (ImageView) floatview.findViewById(R.id.float_icon);
            icon.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    // A finished order reopens nothing. Otherwise the icon starts
                    // DidiWorkingActivity or this class, depending on Globals.getSkinMode().
                    if (IndentTools.getInstance(Indent.this).isFinish()) {
                        return;
                    }
                    Intent intent = new Intent(Indent.this, Globals.getSkinMode().equals("DIDI") ? DidiWorkingActivity.class : Indent.class);
                    intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                    startActivity(intent);
                }
            });
            FloatViewManager.getFloatViewManager(this).addFloatView(floatview);
            if (service != null && service.indent != null) {
                // Hands the float manager's callback to the meter, so mileage changes reach the
                // floating window while this screen is hidden.
                service.indent.setMileChangeCallBack(FloatViewManager.getFloatViewManager(this).getCallback());
            }
        } catch (Exception ex) {

        }
    }

    /**
     * Created with the no-argument constructor during activity construction, so it runs on the
     * main thread's looper. Besides MSG_ADD_FLOAT it carries the runnable and the order-id
     * retries, which finish() removes together.
     */
    private Handler handler = new Handler() {

        @Override
        public void handleMessage(Message msg) {
            switch (msg.what) {
                case MSG_ADD_FLOAT:
                    addFloat();
                    break;
                default:
                    super.handleMessage(msg);
                    break;
            }
        }
    };
    private static final int MSG_ADD_FLOAT = 0x221;

    long lastNotify = 0;

    // Periodic refresh: satellite count, debug info, automatic order upload and fee charging
    private Runnable runnable = new Runnable() {
        // Waits one second at a time until startTime is known. When service is still null, no
        // further tick is scheduled, and the next onResume posts one again.
        @Override
        public void run() {
            if (startTime == null) {
                handler.postDelayed(this, 1000);
                return;
            }
            // Time since the order started, in milliseconds. 12 hours is 43,200,000 ms and 10
            // minutes is 600,000 ms.
            long currentTimeDiff = System.currentTimeMillis() - startTime.getTime();
            int count = DeviceGPSTools.getInstance(Indent.this).getGPScount();
            String text = "卫星数：" + count;
            if (count > 5) {
                gpsSatelliteTx.setText(text);
            } else {
                ForegroundColorSpan span = new ForegroundColorSpan(Color.RED);
                SpannableString coloured = new SpannableString(text);
                coloured.setSpan(span, 4, text.length(), Spannable.SPAN_INCLUSIVE_INCLUSIVE);
                gpsSatelliteTx.setText(coloured);
            }
            // Records the time of the last low-satellite notice, at most once every 20 seconds.
            if (count <= 5 && System.currentTimeMillis() - lastNotify > 20 * 1000) {
                lastNotify = System.currentTimeMillis();
            }
            if (service != null) {
                if (debugView.getVisibility() == View.VISIBLE) {
                    updateDebug();
                }
                // Past twelve hours, the tick uploads the order and does not reschedule itself;
                // only a failed upload reposts it.
                if (currentTimeDiff > 12 * 60 * 60 * 1000) {
                    // order running for more than 12 hours: finish it
                    uploadOrder();
                } else if (currentTimeDiff > 10 * 60 * 1000 && !isDriving) {
                    // waiting for more than 10 minutes without driving: charge the order fee
                    if (!IndentTools.getInstance(Indent.this).isPayIndentPrice()) {
                        // Fee charging uses no listener here, so a refused charge produces no
                        // dialog and the next five-second tick tries again. For example, 11
                        // minutes without driving charges the fee once, hides the adjustments and
                        // the cancel button, and greys out reduce-mileage.
                        payIndentPrice(null);
                    }
                    moneyAdjustmentLayout.setVisibility(View.GONE);
                    moneyAdjustmentTipLayout.setVisibility(View.VISIBLE);
                    reduceMileage.setEnabled(false);
                    reduceMileage.setAlpha(0.2f);
                    cancel.setVisibility(View.GONE);
                    handler.postDelayed(this, 5000);
                } else {
                    handler.postDelayed(this, 1000);
                }
            }
        }
    };

    /**
     * Unregisters the receiver only if no cancel or upload has already done so.
     */
    @Override
    protected void onDestroy() {
        super.onDestroy();
        if (mBDNaviHelper != null) {
            mBDNaviHelper.onDestroy();
        }
        if (receiver != null) {
            unregisterReceiver(receiver);
            receiver = null;
        }

    }

    @Override
    protected void onStart() {
        super.onStart();
        if (mBDNaviHelper != null) {
            mBDNaviHelper.onStart();
        }
    }

    @Override
    protected void onStop() {
        super.onStop();
        if (mBDNaviHelper != null) {
            mBDNaviHelper.onStop();
        }
    }

    /**
     * super is never called, so Back does not close the screen by default; only the navigation
     * helper sees it.
     */
    @Override
    public void onBackPressed() {
        if (mBDNaviHelper != null) {
            mBDNaviHelper.onBackPressed();
        }

    }

    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);
        if (mBDNaviHelper != null) {
            mBDNaviHelper.onConfigurationChanged(newConfig);
        }
    }

    /**
     * Back is only intercepted while the navigation frame has children. A destination picker is
     * cleared, a visible route is minimised through its "min" button, and anything else goes to
     * the helper.
     */
    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        if (keyCode == KeyEvent.KEYCODE_BACK && mBDNaviHelper != null) {
            if (mNaviFrame.getChildCount() != 0) {
                View main = mNaviFrame.findViewWithTag("SelectEnd");
                if (main != null) {
                    mNaviFrame.removeAllViews();
                    return true;
                }
                View navi = mNaviFrame.findViewWithTag("navi");
                if (navi != null && mNaviFrame.getVisibility() == View.VISIBLE) {
                    View min = mNaviFrame.findViewWithTag("min");
                    if (min != null) {
                        min.performClick();
                        return true;
                    }
                    return super.onKeyDown(keyCode, event);
                }
                if (mBDNaviHelper != null && mBDNaviHelper.onKeyDown(keyCode, event)) {
                    return true;
                } else {
                    return super.onKeyDown(keyCode, event);
                }

            }
        }
        return super.onKeyDown(keyCode, event);
    }

    /**
     * Shared by the overlay's min and begin buttons. begin may be null once driving has started; a
     * clicked view is never null, so it then never matches.
     */
    class Click implements View.OnClickListener {
        View navi;
        Button min;
        Button begin;
        View floatview;

        public Click(View navi, Button min, Button begin, View floatview) {
            this.navi = navi;
            this.min = min;
            this.floatview = floatview;
            this.begin = begin;

        }


        @Override
        public void onClick(View view) {
            if (view == min) {
                // Only hides the map. The route stays in the frame and mIsNavi stays true, so the
                // navi button shows it again.
                setNaviMapVisibility(false);
            } else if (view == begin) {
                // Reuses the start button's handler, so the GPS check, fee payment and startDrive
                // all run as on a normal tap.
                start.callOnClick();
            }
        }
    }
}
