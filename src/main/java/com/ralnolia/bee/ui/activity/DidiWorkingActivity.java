/*
 * Runs the on-screen fare meter for one order. It starts IndentServiceMain and waits for the
 * "indent_service_receiver_started" broadcast, then registers itself as the order listener and
 * mirrors the service's value array onto the views. A one-second poll loop shows the satellite
 * count. If driving has not started after ten minutes it charges the order fee, and after twelve
 * hours it uploads the order. The slide lock moves the order from waiting to driving (once the fee
 * is paid and GPS is on) and then to upload, while the cancel button cancels it remotely; both end
 * paths unregister the receiver, stop the service and clear the saved order id and address. Baidu
 * navigation and a floating overlay, shown while the screen is left, run alongside.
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
import android.text.SpannableString;
import android.text.Spanned;
import android.text.TextUtils;
import android.text.style.ForegroundColorSpan;
import android.util.Log;
import android.view.GestureDetector;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.View.OnTouchListener;
import android.view.ViewGroup;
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
import com.ralnolia.bee.ui.component.SlideLockView;
import com.ralnolia.bee.ui.component.SlideLockView.OnLockListener;
import com.ralnolia.bee.ui.component.gesturer.SimpleGestureListener;
import com.ralnolia.bee.util.BDNaviHelper;
import com.ralnolia.bee.util.BDTTSHelper;
import com.ralnolia.bee.util.Cache;
import com.ralnolia.bee.util.CodeUtil.CmdCode.NotifyMsgCode;
import com.ralnolia.bee.util.Distance;
import com.ralnolia.bee.util.GeoCoderUtils;
import com.ralnolia.bee.util.GpsToBDUtils;
import com.ralnolia.bee.util.IndentTools;
import com.ralnolia.bee.util.LogUtil;
import com.ralnolia.bee.util.PreferensesUtil;
import com.ralnolia.bee.util.Utils;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.concurrent.CopyOnWriteArrayList;

import org.json.JSONObject;

/**
 * Also receives indent callbacks, slide-lock unlocks, touches on the gesture area and dialog
 * clicks. Those callbacks write the fields below, and the views are redrawn in handleMessage.
 */
public class DidiWorkingActivity extends BaseActivity implements OnClickListener, OnIndentListener,OnLockListener,OnTouchListener,OnDialogListener {
	private static final String TAG = "Indent-Didi";
	/**
	 * Mirrors values[9] in setValues and is set in startDrive. It picks which labels the meter
	 * shows and whether the slide lock starts or ends the order.
	 */
	private boolean isDriving;
	private TextView titleTx;
	private Button cancelBt, waitBt;
	private SlideLockView slideLockView;
	private TextView locationTx, locationDescTx, indentDescTx;
	private TextView leftTipTx, rightTipTx, leftValueTx, leftUnitTx, rightValueTx, rightUnitTx;
	private ImageView moneyIncrease1,moneyIncrease10,moneyReduce1,moneyReduce10, increaseMileage500,
			increaseMileage1000, reduceMileage;
	private LinearLayout moneyAdjustmentLayout,moneyAdjustmentTipLayout;
	private View vLine;
	/**
	 * Null until the service's start broadcast reaches initService, or until uploadOrder fetches
	 * the instance. Most button handlers reach service.indent without a check, so they rely on it
	 * being set.
	 */
	private IndentServiceMain service;
	private IndentServiceReceiver receiver;
	/**
	 * Preferences named "indent_didi_address" that keep the start address and its description
	 * under KEY_ADD and KEY_DESC across launches.
	 */
	private PreferensesUtil utils;
	private static final String KEY_ADD = "address";
	private static final String KEY_DESC = "description";
	private TextView gpsSatelliteTx;
	private EditText debugTx;
	private View debugView;
	public DrawerLayout drawerLayout;
	private static final int MSG_ADD_FLOAT = 0x221;
	/**
	 * Carries the poll loop, the order-id retries and the deferred MSG_ADD_FLOAT posted from
	 * onPause.
	 */
	private Handler handler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			if (msg.what == MSG_ADD_FLOAT) {
				addFloat();

			} else {
				super.handleMessage(msg);
			}
		}
	};
	long lastNotify = 0;
	/**
	 * Order start time parsed from values[18]. The poll loop and getOrderId both wait while it is
	 * null.
	 */
	Date startTime;
	private boolean buy_insurance;
	private String customer_phone;
	private String need_send;
	private String start_need_send;
	private String start_send_status;
	private String mileage;
	private String price;
	private String time;
	/**
	 * Baidu fixes added in handleNotifyMessage while driving; calculateDistance re-sums the whole
	 * list on every new fix.
	 */
	private CopyOnWriteArrayList<BDLocation> path = new CopyOnWriteArrayList<BDLocation>();
	/**
	 * Set once an address has been shown from the cache or the geocoder, so setValues stops
	 * looking it up again.
	 */
	private boolean hasSetAddress = false;
	//百度计算的总里程
	private double sum = 0;

	/**
	 * Poll loop started from onResume. Each run reschedules itself unless service is null or the
	 * order is being uploaded.
	 */
	private Runnable runnable = new Runnable() {

		@Override
		public void run() {
			// Until setValues supplies a start time, the loop only re-polls every second.
			if (startTime == null) {
				handler.postDelayed(this, 1000);
				return;
			}
			// 12 h is 43,200,000 ms, and elapsed is measured from the order start, not from when
			// this screen opened.
			long maxElapsed = 12 * 60 * 60 * 1000;
			long elapsed = System.currentTimeMillis() - startTime.getTime();
			int satellites = DeviceGPSTools.getInstance(DidiWorkingActivity.this).getGPScount();
			String sc = "卫星数：" + satellites;
			// With five or fewer satellites the count is painted red from index 4, just past the
			// four-character label. For 3 satellites the text "卫星数：3" is spanned from 4 to 5,
			// which covers only "3".
			if(satellites > 5){
				gpsSatelliteTx.setText(sc);
			}else{
				ForegroundColorSpan redSpan = new ForegroundColorSpan(Color.RED);
				SpannableString spanSc = new SpannableString(sc);
				spanSc.setSpan(redSpan,4,sc.length(),Spanned.SPAN_INCLUSIVE_INCLUSIVE);
				gpsSatelliteTx.setText(spanSc);
			}
			if(satellites <= 5){
				if(System.currentTimeMillis() - lastNotify > 20*1000) {
					lastNotify = System.currentTimeMillis();
				}
			}

			// When service is null nothing is reposted, so the loop stays stopped until onResume
			// starts it again.
			if(service != null){
				if(debugView.getVisibility() == View.VISIBLE) {
					updateDebug();
				}
				// Past 12 hours the order is uploaded and uploadOrder handles rescheduling. Past
				// 10 minutes without driving, the fee is charged once (isPayIndentPrice and
				// isPaying block repeats), price adjustment is hidden, mileage reduction is
				// dimmed, cancel is hidden, and the loop slows to every 5 seconds.
				if(elapsed > maxElapsed) {
					uploadOrder();
				} else if(elapsed > 10*60*1000 && !isDriving) {
					//计时才计费
					if(!IndentTools.getInstance(DidiWorkingActivity.this).isPayIndentPrice()){
						payIndentPrice(null);
					}
					//关闭调整键
					moneyAdjustmentLayout.setVisibility(View.GONE);
					moneyAdjustmentTipLayout.setVisibility(View.VISIBLE);
					reduceMileage.setEnabled(false);
					reduceMileage.setAlpha(0.2f);
					//关闭取消
					cancelBt.setVisibility(View.INVISIBLE);
					handler.postDelayed(this,1000*5);
				} else {
					handler.postDelayed(this, 1000);
				}
			}
		}
	};
	@Override
	protected void initData() {

	}

	/**
	 * Reads order options from the launch intent. When an extra is absent it falls back to the
	 * value stored in ProfileTools, and when one is present it stores it there, so a later intent
	 * without extras keeps the same options. It then starts the service, replaces the start
	 * receiver and restores a saved order id.
	 */
	private void loadData() {
		utils = new PreferensesUtil(this, "indent_didi_address");
		Intent intent = getIntent();
		if(intent!=null) {
			try {
				// A missing insurance_price makes parseDouble throw, which skips every extra after
				// it; the null checks below then fill those fields from ProfileTools.
				buy_insurance = Boolean.parseBoolean(intent.getStringExtra("buy_insurance"));
				insurance_price = Double.parseDouble(intent.getStringExtra("insurance_price"));
				customer_phone = intent.getStringExtra("customer_phone");
				start_need_send = intent.getStringExtra("start_need_send");
				need_send = intent.getStringExtra("need_send");
				start_send_status = intent.getStringExtra("start_send_status");
			}catch (Exception e) {}
		}
		// -1 is the field's initial value and means no price was read from the intent.
		if(intent.getStringExtra("insurance_price")==null || insurance_price == -1) {
			insurance_price = ProfileTools.getInstance().getInsurancePrice();
			buy_insurance = ProfileTools.getInstance().isUseinsurance();
		} else {
			ProfileTools.getInstance().setUseinsurance(buy_insurance);
		}
		if(intent.getStringExtra("customer_phone")==null || customer_phone == null) {
			customer_phone =ProfileTools.getInstance().getCustomerPhone();
		} else {
			ProfileTools.getInstance().setCustomerPhone(customer_phone);
		}
		if(intent.getStringExtra("need_send") == null || need_send == null) {
			need_send =ProfileTools.getInstance().getNeedSend();
		} else {
			ProfileTools.getInstance().setNeedSend(need_send);
		}
		if(intent.getStringExtra("start_need_send") == null || start_need_send == null) {
			start_need_send =ProfileTools.getInstance().getStartNeedSend();
		} else {
			ProfileTools.getInstance().setStartNeedSend(start_need_send);
		}
		if(intent.getStringExtra("start_send_status") == null || start_send_status == null) {
			start_send_status =ProfileTools.getInstance().getStartSendStatus();
		} else {
			ProfileTools.getInstance().setStartSendStatus(start_send_status);
		}


		// Clears the full-screen state that setNaviMapVisibility turns on while the map is shown.
		quitFullScreen();
		int satellites = DeviceGPSTools.getInstance(this).getGPScount();
		String sc = "卫星数：" + satellites;
		if (satellites > 5) {
			gpsSatelliteTx.setText(sc);
		} else {
			ForegroundColorSpan redSpan = new ForegroundColorSpan(Color.RED);
			SpannableString spanSc = new SpannableString(sc);
			spanSc.setSpan(redSpan, 4, sc.length(), Spanned.SPAN_INCLUSIVE_INCLUSIVE);
			gpsSatelliteTx.setText(spanSc);
		}
		Intent service1 = new Intent(this, IndentServiceMain.class);

		// From API 26 a service started from the background must go through startForegroundService
		// instead of startService.
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
			startForegroundService(service1);
		} else {
			startService(service1);
		}

		try{
			// Unregistering first keeps a repeat call from onRestart from leaving two receivers
			// registered. Registration errors are ignored.
			if (receiver != null){unregisterReceiver(receiver);}
			receiver = new IndentServiceReceiver();
			registerReceiver(receiver,new IntentFilter("indent_service_receiver_started"));
		}catch (Exception e){}
		// Restores an order id kept in Globals, so startDrive does not request a new one after the
		// activity is recreated.
		String orderId =Globals.getOrderId();
		LogUtil.e(TAG,"saved orderId = "+orderId);
		if (!TextUtils.isEmpty(orderId)){
			mOrderId = orderId;
		}
	}
	@Override
	protected void initView() {
		// Keeps the screen on for the whole order.
		getWindow().setFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON,WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
		setContentView(R.layout.indent);
        // Swipes on the gesture view adjust the meter only when AdjustDistanceTools.useScreen() is
        // true. Up and down change minutes by ±10, and right and left change distance by ±1000.
        if(AdjustDistanceTools.useScreen()){
	        mGestureDetector = new GestureDetector(new SimpleGestureListener(new SimpleGestureListener.OnDirectionGestureListener() {
		        @Override
		        public void onDirectionEnd(SimpleGestureListener.FourDirection direction) {
			        switch (direction) {
				        case DOWN:
					        service.indent.adjustMinutes(-10);
					        break;
				        case LEFT:
					        service.indent.adjustDistance(-1000);
					        break;
				        case RIGHT:
					        service.indent.adjustDistance(1000);
					        break;
				        case UP:
					        service.indent.adjustMinutes(10);
					        break;
			        }
		        }}));
        }
       // Every touch here goes to onTouch, which consumes it even when no gesture detector was
       // created.
       findViewById(R.id.gesture).setOnTouchListener(this);

		titleTx = (TextView) findViewById(R.id.indent_title_tx);
		cancelBt = (Button) findViewById(R.id.indent_close_bt);
		locationTx = (TextView) findViewById(R.id.indent_location_tx);
		locationDescTx = (TextView) findViewById(R.id.indent_location_desc_tx);
		indentDescTx = (TextView) findViewById(R.id.indent_des_tx);
		leftTipTx = (TextView) findViewById(R.id.indent_left_tip_tx);
		leftValueTx = (TextView) findViewById(R.id.indent_left_value_tx);
		leftUnitTx = (TextView) findViewById(R.id.indent_left_unit_tx);
		rightTipTx = (TextView) findViewById(R.id.indent_right_tip_tx);
		rightValueTx = (TextView) findViewById(R.id.indent_right_value_tx);
		rightUnitTx = (TextView) findViewById(R.id.indent_right_unit_tx);
		waitBt = (Button) findViewById(R.id.indent_wait_bt);
		slideLockView = (SlideLockView) findViewById(R.id.indent_slideLockView);
		gpsSatelliteTx = (TextView) findViewById(R.id.gps_status_tx);
		debugView = findViewById(R.id.indent_debug_view);
		debugTx = (EditText) findViewById(R.id.indent_debug_tx);
		// Hidden debug toggle. clickCount is never reset, so the sixth click shows the debug view
		// and every later click toggles it.
		titleTx.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				clickCount++;
				if (debugView.getVisibility() == View.VISIBLE) {
					debugView.setVisibility(View.GONE);
				} else if (clickCount > 5) {
					debugView.setVisibility(View.VISIBLE);
				}
			}
		});
		waitBt.setOnClickListener(this);
		cancelBt.setOnClickListener(this);
		slideLockView.setLockListener(this);
		// The same lock serves both steps: onOpenLockSuccess checks isDriving to decide whether a
		// swipe starts or ends the order.
		slideLockView.setTipText("右滑 开始服务");

		moneyIncrease1 = (ImageView) findViewById(R.id.money_increase1);
		moneyIncrease10 = (ImageView) findViewById(R.id.money_increase10);
		moneyReduce1 = (ImageView) findViewById(R.id.money_reduce1);
		moneyReduce10 = (ImageView) findViewById(R.id.money_reduce10);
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
		increaseTime5 = (ImageView) findViewById(R.id.indent_time_increase5);
		increaseTime5.setOnClickListener(this);
		reduceTime5 = (ImageView) findViewById(R.id.indent_time_reduce5);
		reduceTime5.setOnClickListener(this);
		drawerLayout = (DrawerLayout) findViewById(R.id.drawer_layout);
		// The adjustment drawer can be opened only in screen-adjust mode; otherwise it stays
		// closed and locked.
		if (AdjustDistanceTools.useScreen()) {
			drawerLayout.setDrawerLockMode(DrawerLayout.LOCK_MODE_UNLOCKED);
		}else{
			drawerLayout.setDrawerLockMode(DrawerLayout.LOCK_MODE_LOCKED_CLOSED);
		}
		navi = (Button) findViewById(R.id.indent_navi);
		navi.setOnClickListener(this);
		// Holds the destination picker and the navigation overlay. The children get the tags
		// "navi", "min", "float" and "begin", which setValues, handleMessage, startDrive and
		// onKeyDown search for.
		mNaviFrame = (FrameLayout) findViewById(R.id.indent_navi_view);

	}

	private BDNaviHelper mBDNaviHelper;
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setMaxVolume();
		BDTTSHelper.getBDTTSHelper(this).speak(IndentTools.getInstance(this).getCreateTTSString());
		mBDNaviHelper = new BDNaviHelper(this);
		// initView must run before loadData, which writes into gpsSatelliteTx and other views
		// looked up there.
		initView();
		loadData();


	}

	/**
	 * Turns the speakerphone off when it is on and changes no stream volume. Errors are printed
	 * and ignored.
	 */
	public void setMaxVolume() {
    try {
      AudioManager audioManager = (AudioManager) getSystemService(Context.AUDIO_SERVICE);
      if (audioManager != null)
          if (audioManager.isSpeakerphoneOn()) {
              audioManager.setSpeakerphoneOn(false);
          }
    } catch (Exception e) {
      e.printStackTrace();
    }
  }
	private GestureDetector mGestureDetector;
  @Override
  public boolean onTouch(View v, MotionEvent event) {
    if(mGestureDetector!=null) {
	    mGestureDetector.onTouchEvent(event);
    }
    return true;
  }

  @Override
    protected void onNewIntent(Intent intent) {
	    super.onNewIntent(intent);
    }

	/**
	 * Coming back from the background re-runs loadData. That re-reads extras, issues the service
	 * start again and replaces the receiver.
	 */
	@Override
	protected void onRestart() {
		super.onRestart();
		loadData();
	}

	/**
	 * Requests a server order id using the start time, the insurance flag, the phone and the send
	 * options. Without a start time it checks again every 5 seconds, with no limit.
	 * start_send_status must parse as an int, or parseInt throws out of this method.
	 */
	private void getOrderId() {
		if(startTime != null) {
			SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
			String startTimeStr = sdf.format(startTime);
			PreCreateOrderApi.getOrderId(startTimeStr, buy_insurance, customer_phone, need_send, start_need_send, Integer.parseInt(start_send_status), new BeeApiCallBack() {
				@Override
				public void onSuccess(int code, String msg, Object result) {
					// A non-zero code is neither stored nor retried. Globals receives the id even
					// when it is null, and in that case mOrderId keeps its old value.
					if(code == 0) {
						String orderId = (String) result;
						if(orderId != null) {
							mOrderId = orderId;
						}
						Globals.setOrderId(orderId);
					}
				}

				@Override
				public void onFailed(int code, String msg, Object result) {
					// retrycount is shared across calls and never reset. Failures 1 to 10 each
					// schedule a retry after 5 s, and the 11th stops.
					retrycount++;
					if(retrycount > 10) {
						return;
					}
					handler.postDelayed(new Runnable() {
						@Override
						public void run() {
							getOrderId();
						}
					}, 5000);
				}
			});
		} else {
			handler.postDelayed(new Runnable() {
				@Override
				public void run() {
					getOrderId();
				}
			}, 5000);
		}
	}
	/**
	 * Appends one line of meter state, plus the track, to debugTx on each call. The poll loop
	 * calls it every tick while the debug view is visible, so the text grows every second.
	 */
	void updateDebug() {
		if (service == null || service.indent == null) {
			return;
		}
		String[] values = service.indent.getIndent();
		if (values == null)
			return;
		StringBuilder net = new StringBuilder();
		if(net.length()>100000){
			net = new StringBuilder();
		}


		// The indices used are 9 driving, 10 waiting, 16/17 last latitude and longitude, and
		// 8 distance.
		net.append("isDriving").append(":").append(values[9]).append(" ")
				.append("isWaiting").append(":").append(values[10]).append(" ")
		.append("last_lat").append(":").append(values[16]).append(" ")
		.append("last_lon").append(":").append(values[17]).append(" ")
		.append("distance").append(":").append(values[8]).append(" ")
		.append("baidu distance").append(":").append("" + sum).append(" ")
				.append("isBDLocation").append(":").append("" + service.indent.isUseBaiduLocation()).append(" ")
				.append("Debug dis").append(":").append(service.indent.getDebugDistance()).append("\n");
				net.append("track").append(":").append(service.indent.getTrack()).append("\n");

		Log.d(TAG, "debug info = "+net.toString());

			try {
				debugTx.append(net.toString());
			    debugTx.setCursorVisible(false);//设置输入框中的光标不可见
			    debugTx.setEnabled(false); //无焦点
			    debugTx.setSelection(debugTx.getText().length()); //将光标置于最后

			} catch (Exception e) {
			}
		}

	/**
	 * Removes the overlay that onPause added, redraws from the service once it is bound, restarts
	 * the poll loop after 1 s and forwards resume to the navigation helper.
	 */
	@Override
	protected void onResume() {
		super.onResume();
		FloatViewManager.getFloatViewManager(this).removeFloatView();
		checkLocationService();
		if (service != null && service.indent != null) {
			setValues(service.indent.getIndent());
		}
		handler.postDelayed(runnable, 1000);
		if(mBDNaviHelper!=null){
			mBDNaviHelper.onResume();
		}
	}

	private boolean isPaying = false;
	/**
	 * Charges the order fee through CanOrderFeeApi for the logged-in user. isPaying drops calls
	 * made while a request is pending, such as poll ticks every 5 s. Only code 0 marks the fee
	 * paid in IndentTools and calls listener.onSuccess; any other code on the success path calls
	 * neither listener method. listener may be null.
	 */
	private void payIndentPrice(final OnPayIndentPriceListener listener){
		if(isPaying) return;
		isPaying = true;
		showProcessBar();
		String user_id = ProfileTools.getInstance().getLoginBean().user_id;
		String phone = ProfileTools.getInstance().getPhoneNumber();
		CanOrderFeeApi.exec(user_id, phone, new BeeApiCallBack() {
			@Override
			public void onSuccess(int code, String msg, Object result) {
				isPaying = false;
				closeProcessBar();
				if(code == 0) {
					IndentTools.getInstance(DidiWorkingActivity.this).payIndentPrice();
					if(listener != null) {
						listener.onSuccess();
					}
				}
			}

			@Override
			public void onFailed(int code, String msg, Object result) {
				isPaying = false;
				closeProcessBar();
				if(listener != null) {
					listener.onFailed(code, msg);
				}
			}
		});
	}

	private int clickCount = 0;
	private int retrycount = 0;
	private String mOrderId = "";
	/**
	 * -1 means no insurance price came from the intent; loadData then loads it from ProfileTools.
	 */
	private double insurance_price = -1;
	private boolean isNormalClose = false;
	/**
	 * MSG_ADD_FLOAT is posted rather than handled at once, so addFloat runs after onPause returns,
	 * and no overlay is added while finishing. setBackcount counts a departure from the screen,
	 * later sent as getBackcount in uploadOrder.
	 */
	@Override
	protected void onPause() {
		super.onPause();
		if (!isFinishing()) {
			handler.sendEmptyMessage(MSG_ADD_FLOAT);
		}
		if (service != null && service.indent != null) {
			service.indent.setBackcount();
			LogUtil.d(TAG,"setBackcount");
		}
		if(mBDNaviHelper!=null){
			mBDNaviHelper.onPause();
		}
	}

	/**
	 * Starts driving at once if the fee is already paid, otherwise pays first. Failure codes 19
	 * and 20 open the recharge dialog, and any other code shows the network error dialog.
	 */
	private void canStartDrive() {
		if(IndentTools.getInstance(this).isPayIndentPrice()) {
			startDrive();
		} else {
			payIndentPrice(new OnPayIndentPriceListener() {
				@Override
				public void onSuccess() {
					startDrive();
				}

				@Override
				public void onFailed(int code, String msg) {
					if(code == 19 || code == 20) {
						showRechargeDialog();
					} else {
						showNetFailDialog(code, msg);
					}
				}
			});
		}
	}

	private void showRechargeDialog() {
		String[] btns = new String[] { getString(R.string.button_cancel), getString(R.string.text_recharge) };
		// Event "10001" is handled in onDialogClick, where position 2 opens the recharge screen.
		MessageDialog dialog = new MessageDialog(this, "10001", MessageDialog.STYLE_HORIZONTAL_2, null, getString(R.string.dialog_message_recharge_zero), btns);
		dialog.setOnDialogListener(this);
		dialog.show();
	}

	/**
	 * Switches the screen to driving labels, tells the service to start the drive and asks for an
	 * order id if none is known. It reads service.indent directly, so service must already be set.
	 */
	private void startDrive() {
		BDTTSHelper.getBDTTSHelper(this).speak(IndentTools.getInstance(this).getStartTTSString());

		isDriving = true;

		titleTx.setText("服务中");
		moneyAdjustmentLayout.setVisibility(View.GONE);
		moneyAdjustmentTipLayout.setVisibility(View.GONE);
		vLine.setVisibility(View.GONE);
		reduceMileage.setEnabled(true);
		reduceMileage.setAlpha(1.0f);
		// The wait button's label follows what startWaitingTimer returns, and its selected state
		// follows isWaiting.
		if (service.indent.startWaitingTimer()) {
			waitBt.setText(R.string.button_waiting);
		} else {
			waitBt.setText(R.string.button_wait);
		}
		slideLockView.setTipText("右滑 结束服务");
		waitBt.setVisibility(View.VISIBLE);
		if (service.indent.isWaiting()) {
			waitBt.setSelected(true);
		} else {
			waitBt.setSelected(false);
		}
		indentDescTx.setText("等候时间：" + time);

		leftTipTx.setText("实时车费");
		// Uses the last price and mileage received from the listener when present, otherwise the
		// service's totals.
		leftValueTx.setText(TextUtils.isEmpty(price)?"" + service.indent.getTotalPrice():price);
		leftUnitTx.setText("元");
		rightTipTx.setText("行驶距离");
		rightValueTx.setText(TextUtils.isEmpty(mileage)?"" + service.indent.getTotalMileageDisplay():mileage);
		rightUnitTx.setText("公里");
		cancelBt.setVisibility(View.INVISIBLE);
		// The centered start button on the navigation overlay is removed because the order is now
		// driving.
		View begin = mNaviFrame.findViewWithTag("begin");
		if(begin!=null){
			mNaviFrame.removeView(begin);
		}
		service.indent.startDrive();
		// An id is requested only when none was restored. getOrderId then waits for startTime,
		// which setValues takes from values[18].
		if(TextUtils.isEmpty(mOrderId)) {
			getOrderId();
		}
	}

	/**
	 * While driving, a swipe asks for confirmation under tag "1000", whose confirm choice uploads
	 * the order. Before driving, the swipe tries to start the drive.
	 */
	@Override
	public void onOpenLockSuccess() {
		if (isDriving) {
			String[] btns = new String[] { getString(R.string.button_cancel), getString(R.string.button_confirm) };
			MessageDialog dialog = new MessageDialog(this, "1000", MessageDialog.STYLE_HORIZONTAL_2, null, getString(R.string.dialog_message_stop_order), btns);
			dialog.setOnDialogListener(this);
			dialog.show();
		} else {
			startDriveAffirm();
		}
	}

	/**
	 * Driving needs GPS enabled. The warning dialog gets no listener, so its tag "1000" never
	 * reaches onDialogClick and cannot upload the order.
	 */
	public void startDriveAffirm(){
		if (DeviceGPSTools.getInstance(this).isGPSEnabled()) {
			canStartDrive();
		} else {
			String[] btns = new String[] { getString(R.string.button_cancel) };
			MessageDialog dialog = new MessageDialog(this, "1000", MessageDialog.STYLE_VERTICAL_1, null, getString(R.string.dialog_message_location_for_home), btns);
			dialog.show();
		}
	}

	private ImageView increaseTime5, reduceTime5;
	private Button navi;
	private boolean mIsNavi = false;
	private FrameLayout mNaviFrame;
	/**
	 * The indices used are 9 driving, 10 waiting, 14/15 start latitude and longitude, 18
	 * start time, 21 price, 22 mileage and 23 waiting time. A null array leaves the screen
	 * unchanged.
	 */
	private void setValues(String[] values) {
		// isDriving is overwritten from values[9] on every call, so the service's state replaces
		// whatever startDrive set.
		if (values != null) {
			isDriving = Boolean.parseBoolean(values[9]);
			String startTimeStr = values[18];
			startTime = Globals.getDateFromDateString(startTimeStr);

			String add = utils.getString(KEY_ADD);
			String desc = utils.getString(KEY_DESC);
			if (!TextUtils.isEmpty(add)) {
				locationTx.setText(add);
			}
			if (!TextUtils.isEmpty(desc)) {
				locationDescTx.setText(desc);
			}
			// A lookup runs only when a cached address part is missing and none has been set yet.
			// A value of -1 for either start coordinate means no start point is known, and the
			// last cached Baidu location is shown instead.
			if ((TextUtils.isEmpty(add) || TextUtils.isEmpty(desc)) && !hasSetAddress) {
				double lat = Double.parseDouble(values[14]);
				double lon = Double.parseDouble(values[15]);
				if (lat == -1 || lon == -1) {
					if(Cache.getCache().getLocation()!=null) {
						hasSetAddress = true;
						BDLocation bl = Cache.getCache().getLocation();
						locationTx.setText(bl.getAddrStr());
						locationDescTx.setText(bl.getLocationDescribe());
					}else {
						locationTx.setText("未知");
						locationDescTx.setText("未知");
					}
				} else {
					// This local shadows the preferences field only inside this else block, so the
					// saves below still use the preferences field. The callback puts the same
					// address on both lines.
					GeoCoderUtils utils = new GeoCoderUtils();
					utils.setCallBack(new GeoCoderUtils.GeoCoderCallBack() {
						@Override
						public void onGetAddress(String address) {
							locationTx.setText(address);
							locationDescTx.setText(address);
							hasSetAddress = true;
						}
					});
					utils.reverseGeoCode(lat, lon);
				}
				// Only a resolved address is kept; "未知" or a pending geocode is tried again.
				if (hasSetAddress) {
					utils.saveString(KEY_ADD, locationTx.getText().toString());
					utils.saveString(KEY_DESC, locationDescTx.getText().toString());
				}
			}

			// When the navigation card is shown, it gets mileage from values[22] and price from
			// values[21].
			if(mNaviFrame!=null&&mNaviFrame.getChildCount()>0) {
				View v = mNaviFrame.findViewWithTag("float");
				if(v!=null) {
					TextView mile = (TextView) v.findViewById(R.id.float_mile_tx);
					mile.setText(values[22]);
					TextView price = (TextView) v.findViewById(R.id.float_price_tx);
					price.setText(values[21]);
				}
			}

			if (isDriving) {
				moneyAdjustmentLayout.setVisibility(View.GONE);
				moneyAdjustmentTipLayout.setVisibility(View.GONE);
				vLine.setVisibility(View.GONE);
				reduceMileage.setEnabled(true);
				reduceMileage.setAlpha(1.0f);

				waitBt.setVisibility(View.VISIBLE);
				titleTx.setText("服务中");
				indentDescTx.setText("等候时间：" + values[23]);

				leftTipTx.setText("实时车费");
				price = values[21];
				leftValueTx.setText(TextUtils.isEmpty(values[21]) ? price : values[21]);
				leftUnitTx.setText("元");
				rightTipTx.setText("行驶距离");
				mileage = values[22];
				// An empty mileage is shown as "0.00".
				rightValueTx.setText(TextUtils.isEmpty(values[22]) ? "0.00" : values[22]);
				rightUnitTx.setText("公里");
				slideLockView.setTipText("右滑 结束服务");
			} else {
				waitBt.setVisibility(View.INVISIBLE);
				titleTx.setText("等待客人");
				// Waiting mode shows the start price, the overtime waiting fee and the elapsed
				// waiting time.
				indentDescTx.setText("当前起步价：" + service.indent.getInitiatePrice() + " " + "当前应收费用 " + values[21]);

				leftTipTx.setText("等候费用");
				leftValueTx.setText(""+service.indent.getOverTimeTotalPrice());
				leftUnitTx.setText("元");
				rightTipTx.setText("等候时间");
				String formatTime = values[23];
				// Only an 8-character time is cut to its first five characters, so "00:12:34"
				// shows "00:12"; any other length or null shows "00:00".
				if(formatTime!=null&&formatTime.length()==8)rightValueTx.setText(formatTime.substring(0,5));
				else rightValueTx.setText("00:00");
				rightUnitTx.setText("分钟");
				slideLockView.setTipText("右滑 开始服务");
			}
			boolean isWaiting = Boolean.parseBoolean(values[10]);
			if (isDriving) {
				cancelBt.setVisibility(View.INVISIBLE);
				waitBt.setVisibility(View.VISIBLE);
				if (isWaiting) {
					waitBt.setSelected(true);
					waitBt.setText(R.string.button_waiting);
				} else {
					waitBt.setSelected(false);
					waitBt.setText(R.string.button_wait);
				}
			}


		}
	}

	private View floatview;
	/**
	 * Listener shared by the overlay's minimize and start buttons, found by comparing the clicked
	 * view with the buttons passed in. begin is null when the overlay was built while driving.
	 */
	class Click implements OnClickListener{
		View navi;
		Button min;
		View floatview;
		Button begin;
		public Click(View view,Button min,Button begin,View floatview){
			this.navi = view;
			this.min = min;
			this.floatview = floatview;
			this.begin = begin;

		}

		@Override
		public void onClick(View view) {
			if(view == min) {
				setNaviMapVisibility(false);
			} else if (view == begin) {
				startDriveAffirm();
			}
		}
	}

	/**
	 * Routes every button registered with this activity. Meter adjustments go to service.indent
	 * and then close the left drawer, so service must be set.
	 */
	@Override
	public void onClick(View view) {
		if (view == waitBt) {
			if (service.indent.startWaitingTimer()) {
				waitBt.setSelected(true);
				waitBt.setText(R.string.button_waiting);
			} else {
				waitBt.setSelected(false);
				waitBt.setText(R.string.button_wait);
			}
		} else if (view == cancelBt) {
			showCancelOrderDialog();
		} else if (view == navi) {
			// While navigation runs, the button only shows the map again; otherwise it puts the
			// destination picker into the frame.
			if(mIsNavi) {
				setNaviMapVisibility(true);
			}else {
				View selectEndView = mBDNaviHelper.getSelectEndView(new BDNaviHelper.onNaviCallBack() {
					@Override
					public void onSelectEndClose() {
						mNaviFrame.removeAllViews();
					}

					@Override
					public void onNaviStart(View v) {
						// Counts a navigation start for the upload. The frame is then rebuilt as
						// the map, a minimize button, a fare card and, before driving, a centered
						// start button.
						if (service != null && service.indent != null) {
							service.indent.setNavicount();
							LogUtil.d(TAG,"setNavicount");
						}
						mNaviFrame.removeAllViews();
						mNaviFrame.addView(v, new FrameLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
						v.setTag("navi");
						Button min = new Button(DidiWorkingActivity.this);
						min.setText(R.string.navi_min);
						min.setBackgroundResource(R.mipmap.button_exit);
						min.setPadding(getResources().getDimensionPixelOffset(R.dimen.margin8),
								getResources().getDimensionPixelOffset(R.dimen.margin8),
								getResources().getDimensionPixelOffset(R.dimen.margin8),
								getResources().getDimensionPixelOffset(R.dimen.margin8));
						min.setTextColor(Color.WHITE);
						if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
							min.setElevation(10f);
						}
						FrameLayout.LayoutParams minParams = new FrameLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT,
								ViewGroup.LayoutParams.WRAP_CONTENT);
						minParams.gravity = Gravity.RIGHT | Gravity.TOP;
						minParams.topMargin = getResources().getDimensionPixelOffset(R.dimen.navi_didi_marginTop);
						minParams.rightMargin = getResources().getDimensionPixelOffset(R.dimen.margin8);
						mNaviFrame.addView(min, minParams);
						min.setTag("min");
						View floatview = LayoutInflater.from(DidiWorkingActivity.this).inflate(R.layout.layout_float_order, mNaviFrame,false);
						TextView mile = (TextView) floatview.findViewById(R.id.float_mile_tx);
						mile.setText(""+ IndentTools.getInstance(DidiWorkingActivity.this).getTotalMileageDisplay());
						TextView priceTx = (TextView) floatview.findViewById(R.id.float_price_tx);
						priceTx.setText(""+ IndentTools.getInstance(DidiWorkingActivity.this).getTotalPrice());
						FrameLayout.LayoutParams lpf = new FrameLayout.LayoutParams(getResources().getDimensionPixelOffset(R.dimen.navi_float_w), ViewGroup.LayoutParams.WRAP_CONTENT);
						lpf.gravity = Gravity.RIGHT | Gravity.TOP;
						lpf.topMargin = getResources().getDimensionPixelOffset(R.dimen.actionbar_height)*3;
						lpf.rightMargin = getResources().getDimensionPixelOffset(R.dimen.navi_didi_marginR);
						mNaviFrame.addView(floatview,lpf);
						floatview.setTag("float");
						Button begin = null;
						// The start button is added only before driving, and startDrive removes it
						// by its "begin" tag.
						if(!isDriving){
							begin = new Button(DidiWorkingActivity.this);
							begin.setTextAppearance(DidiWorkingActivity.this, R.style.button_indent);
							begin.setText(R.string.button_drive);
							begin.setBackgroundResource(R.mipmap.btn_indent_normal);
							begin.setPadding(getResources().getDimensionPixelOffset(R.dimen.margin64),
									getResources().getDimensionPixelOffset(R.dimen.margin40),
									getResources().getDimensionPixelOffset(R.dimen.margin64),
									getResources().getDimensionPixelOffset(R.dimen.margin40));
							if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
								begin.setElevation(10f);
							}
							FrameLayout.LayoutParams beginParams = new FrameLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT,
									ViewGroup.LayoutParams.WRAP_CONTENT);
							beginParams.gravity = Gravity.CENTER;
							mNaviFrame.addView(begin, beginParams);
							begin.setTag("begin");
							begin.setOnClickListener(new Click(v,min,begin,floatview));
						}
						min.setOnClickListener(new Click(v,min,begin,floatview));
						Utils.hideInput(DidiWorkingActivity.this);
						setNaviMapVisibility(true);
						setNaviButtonStatus(true);
					}

					@Override
					public void onNaviEnd() {
						// Clearing the frame and resetting the button lets the next click open the
						// picker again.
						mNaviFrame.removeAllViews();
						setNaviMapVisibility(false);
						setNaviButtonStatus(false);
					}
				});
				mNaviFrame.removeAllViews();
				mNaviFrame.addView(selectEndView);
				mNaviFrame.setVisibility(View.VISIBLE);
			}
		}
		else if (view == increaseMileage500) {
			// Distance steps are +500, +1000 and -500 in the unit adjustDistance takes. The time
			// buttons pass ±10, and the price buttons pass ±1 and ±10.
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
		} else if(view == moneyIncrease1) {
			service.indent.adjustPrice(1);
			drawerLayout.closeDrawer(Gravity.LEFT);
		} else if(view == moneyIncrease10) {
			service.indent.adjustPrice(10);
			drawerLayout.closeDrawer(Gravity.LEFT);
		} else if(view == moneyReduce1) {
			service.indent.adjustPrice(-1);
			drawerLayout.closeDrawer(Gravity.LEFT);
		} else if(view == moneyReduce10) {
			service.indent.adjustPrice(-10);
			drawerLayout.closeDrawer(Gravity.LEFT);
		}
	}


	/**
	 * Full screen is turned on together with the map and turned off before the map is hidden.
	 */
	private void setNaviMapVisibility(boolean visibility) {
		if(visibility) {
			mNaviFrame.setVisibility(View.VISIBLE);
			setFullScreen();
		} else {
			quitFullScreen();
			mNaviFrame.setVisibility(View.GONE);
		}
	}
	private void setNaviButtonStatus(boolean isNavi) {
		if(isNavi) {
			navi.setText(getString(R.string.button_show_navi));
			navi.setTextColor(Color.GREEN);
		} else {
			navi.setText(getString(R.string.button_set_navi));
			navi.setTextColor(Color.WHITE);
		}
		// mIsNavi decides whether the navi button shows the map again or opens the picker.
		mIsNavi = isNavi;
	}


	private void setFullScreen() {
		getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN, WindowManager.LayoutParams.FLAG_FULLSCREEN);
	}

	/**
	 * Clears the full-screen flag through the window attributes and also drops
	 * FLAG_LAYOUT_NO_LIMITS.
	 */
	private void quitFullScreen() {
		final WindowManager.LayoutParams attrs = getWindow().getAttributes();
		attrs.flags &= (~WindowManager.LayoutParams.FLAG_FULLSCREEN);
		getWindow().setAttributes(attrs);
		getWindow().clearFlags(WindowManager.LayoutParams.FLAG_LAYOUT_NO_LIMITS);
	}
	private void showCancelOrderDialog() {
		String[] btns = new String[] { getString(R.string.button_cancel), getString(R.string.button_confirm) };
		MessageDialog dialog = new MessageDialog(this, "2000", MessageDialog.STYLE_HORIZONTAL_2_DIFFERENT,
				null, getString(R.string.dialog_message_cancel_order), btns);
		dialog.setOnDialogListener(this);
		dialog.show();
	}

	/**
	 * The listener callbacks below only store the string and post a code. The same codes 1000 to
	 * 5000 are redrawn in handleMessage.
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

	private MessageDialog noGpsWarningDialog;
	/**
	 * Redraws by code: 1000 is time, 2000 price, 3000 mileage, 4000 the wait button and 5000 the
	 * missing-GPS warning. Any exception is swallowed and true is always returned.
	 */
	@Override
	public boolean handleMessage(Message msg) {
		try {
		if (msg.what == 1000) {
			if (isDriving) {
				indentDescTx.setText("等候时间：" + time);
			} else {
				rightTipTx.setText("等候时间");
				if(time!=null && time.length() == 8) {
					rightValueTx.setText(time.substring(0, 5));
				} else {
					rightValueTx.setText("00:00");
				}
				rightUnitTx.setText("分钟");
			}
		} else if (msg.what == 2000) {
			if (isDriving) {
				leftTipTx.setText("实时车费");
				leftValueTx.setText(String.valueOf(price));
				leftUnitTx.setText("元");
			} else {
				indentDescTx.setText("当前起步价：" +
						String.valueOf(service.indent.getInitiatePrice()) + " " +
						"当前应收费用 " + price);
				leftTipTx.setText("等候费用");
				leftValueTx.setText(""+service.indent.getOverTimeTotalPrice());
				leftUnitTx.setText("元");
			}
			if(mNaviFrame!=null&&mNaviFrame.getChildCount()>0) {
				View v = mNaviFrame.findViewWithTag("float");
				if(v!=null) {
					TextView mile = (TextView) v.findViewById(R.id.float_mile_tx);
					mile.setText(mileage);
					TextView priceTx = (TextView) v.findViewById(R.id.float_price_tx);
					priceTx.setText(price);
				}
			}
		} else if (msg.what == 3000) {
			if (isDriving) {
				rightTipTx.setText("行驶距离");
				rightValueTx.setText(mileage);
				rightUnitTx.setText("公里");
			}
			if(mNaviFrame!=null&&mNaviFrame.getChildCount()>0) {
				View v = mNaviFrame.findViewWithTag("float");
				if(v!=null) {
					TextView mile = (TextView) v.findViewById(R.id.float_mile_tx);
					mile.setText(mileage);
					TextView priceTx = (TextView) v.findViewById(R.id.float_price_tx);
					priceTx.setText(price);
				}
			}
			// floatview is the overlay added in onPause, and only its mileage is updated here.
			if(floatview!=null) {
				TextView mile = (TextView) floatview.findViewById(R.id.float_mile_tx);
				if(mile!=null)mile.setText(mileage);
			}
		} else if (msg.what == 4000) {
			if (service.indent.startWaitingTimer()) {
				waitBt.setSelected(true);
				waitBt.setText(R.string.button_waiting);
			} else {
				waitBt.setSelected(false);
				waitBt.setText(R.string.button_wait);
			}
		} else if (msg.what == 5000) {
			// Only one missing-GPS dialog is shown at a time; repeats while it is open are
			// dropped.
			if (noGpsWarningDialog != null && noGpsWarningDialog.isShowing()) {
				return true;
			}
			String[] btns = new String[] { getString(R.string.button_confirm) };
			noGpsWarningDialog = new MessageDialog(this, "10000", MessageDialog.STYLE_VERTICAL_1, null,
					getString(R.string.no_gps_data), btns);
			noGpsWarningDialog.show();

		}
	}catch (Exception e){}
		return true;
	}

	/**
	 * Attaches this activity as the order listener and redraws from the current values. It is
	 * reached from the start broadcast.
	 */
	private void initService() {
		service = IndentServiceMain.getInstance();
		service.indent.setOnIndentListener(this);
		setValues(service.indent.getIndent());
	}

	/**
	 * Handles headset keys and Baidu location fixes, and returns false in every path shown.
	 */
	@Override
	public boolean handleNotifyMessage(Message msg) {
		 switch (msg.what){
			 // key event notification
			 case NotifyMsgCode.NOTIFY_CODE_BLUETOOTH_HEADSET:
				 KeyEvent keyEvent = (KeyEvent)msg.obj;
				 // These are Android media key codes: 88 (previous) lowers distance by 1000, 87
				 // (next) raises it by 1000, and 126 (play) or 127 (pause) speaks the order
				 // summary.
				 switch (keyEvent.getKeyCode()){
					 case 88:
						 if(service!=null&&service.indent!=null) {
							 service.indent.adjustDistance(-1000);
							 BDTTSHelper.getBDTTSHelper(this).speak("减少1公里");
						 }
						 return false;
					 case 87:
						 if(service!=null&&service.indent!=null) {
							 service.indent.adjustDistance(1000);
							 BDTTSHelper.getBDTTSHelper(this).speak("增加1公里");
						 }
						 return false;
					 case 126:
					 case 127:
						 BDTTSHelper.getBDTTSHelper(this).speak(IndentTools.getInstance(this).getOrderTTSString());
						 return false;
				 }
				  break;
			 // location meter notification
			 case NotifyMsgCode.NOTIFY_CODE_LOCATION_METER:
			 	 LogUtil.d(TAG, "NotifyMsgCode.NOTIFY_CODE_LOCATION_METER");
				 BDLocation loc = (BDLocation) msg.obj;
				 // A fix is ignored after the order finishes, when it is null, or before driving.
				 // The local isDriving reads IndentTools, not the field.
				 if(IndentTools.getInstance(this).isFinish() || loc == null){
					 break;
				 }
				 boolean isDriving = IndentTools.getInstance(this).isDriving();
				 if(!isDriving) {
				 	LogUtil.d(TAG, "NOTIFY_CODE_LOCATION_METER isDriving = false");
					break;
				 }
				 path.add(loc);
				 sum = calculateDistance();
				 LogUtil.d(TAG, "NOTIFY_CODE_LOCATION_METER sum = " + sum);
				 // Baidu tracking takes over only while the meter's own unadjusted mileage is
				 // still 0. For example, legs of 200 and 150 give a sum of 350, which is above
				 // 300, so the total mileage is set to 350 and later fixes go to handleBDLocation.
				 if(sum > 300 && IndentTools.getInstance(this).getMileageWithOutAdjust() == 0.0) {
					 IndentTools.getInstance(this).setUseBaiduLocation(true);
					 LogUtil.d(TAG, "NOTIFY_CODE_LOCATION_METER setTotalMileage = " + sum);
					 IndentTools.getInstance(this).setTotalMileage(sum);
				 }
				 if(IndentTools.getInstance(this).isUseBaiduLocation()) {
					 IndentTools.getInstance(this).handleBDLocation(loc);
				 }
				 break;
		}
		return false;
	}
	/**
	 * 通过百度距离计算
	 */
	private double calculateDistance() {
		// Adds Distance.bdDistance over each pair of neighbouring fixes, so fewer than two fixes
		// give 0. The whole path is walked on every call.
		double distance = 0;
		for(int i = 1;i<path.size();i++){
			BDLocation b = path.get(i-1);
			BDLocation e = path.get(i);
			distance = distance + Distance.bdDistance(b, e);
		}
		return distance;
	}


	/**
	 * Receives the service's start broadcast, registered in loadData, and binds this screen to the
	 * service.
	 */
	public class IndentServiceReceiver extends BroadcastReceiver{
		@Override
		public void onReceive(Context context, Intent intent) {
			if (intent.getAction().equals("indent_service_receiver_started")){
				initService();
			}
		}
	}
	/**
	 * Dispatches by dialog tag, and each tag acts only on position 2. "1000" uploads the order,
	 * "2000" cancels it, "3000" calls setScreen(24, false), "4000" starts driving and "10001"
	 * opens the recharge screen.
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
				// Cancelling sends mOrderId, which is still empty if no id has been obtained yet.
				CancelOrderApi.cancelOrder(mOrderId, new BeeApiCallBack() {
					@Override
					public void onSuccess(int code, String msg, Object result) {
						// On code 0 the receiver is unregistered first so a late start broadcast
						// cannot rebind, and setCloseIndent(true) comes before stopService.
						// returnCast runs when the recharge profile value is "true". After finish,
						// the saved order id and address are cleared so the next order starts
						// fresh. A non-zero code goes through onFailed.
						if (code == 0) {
							try {
								if (DidiWorkingActivity.this.receiver != null){
									DidiWorkingActivity.this.unregisterReceiver(receiver);
								}
								DidiWorkingActivity.this.receiver = null;
							}catch (Exception e){}
							service.setCloseIndent(true);
							Intent serviceIntent = new Intent(DidiWorkingActivity.this, IndentServiceMain.class);
							if(ProfileTools.getInstance().getRecharge().equals("true")) {
								ProfileTools.getInstance().returnCast();
							}
							stopService(serviceIntent);
							if(mBDNaviHelper!=null){
								mBDNaviHelper.performExit();
								mBDNaviHelper.endNavi();
							}
							isNormalClose = true;
							finish();
							Globals.setOrderId("");
							utils.saveString(KEY_DESC, "");
							utils.saveString(KEY_ADD, "");
							BDTTSHelper.getBDTTSHelper(DidiWorkingActivity.this).speak(IndentTools.getInstance(DidiWorkingActivity.this).getCancelTTSString());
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
				setScreen(24, false);
			}
		} else if (tag.equals("4000")) {
			if (position == 2) {
				LogUtil.d(TAG, "dialog startDrive-------");
				canStartDrive();
			}
		} else if (tag.equals("10001")) {
			if (position == 2) {
				setScreen(NavigationActivity.SCREEN_RECHARGE);
			}
		}
	}
	/**
	 * Sends the finished order in one request. It carries fare, mileage, duration, start and end
	 * points, the times from the value array, the fare rule and the track, along with adjustment
	 * and event counters and the insurance and send options.
	 */
	private void uploadOrder() {
		try{
			// The poll loop is stopped first so it cannot start another upload or fee request
			// while this one is pending; a refused or failed upload starts it again. Any
			// exception here, such as a non-numeric values[12] or values[13], leaves without
			// uploading and with the loop still stopped.
			handler.removeCallbacks(runnable);
		if(service == null) {
			service = IndentServiceMain.getInstance();
		}
		String[] values = service.indent.getIndent();
		int h = Integer.parseInt(values[13]);
		int m = Integer.parseInt(values[12]);

		// Hours from values[13] and minutes from values[12] are combined, so 1 h 25 min gives 85.
		int time = h*60 + m;
		boolean isbd = IndentTools.getInstance(this).isUseBaiduLocation();

		// Converted points are sent unless the conversion returned null or Baidu location is in
		// use. In those cases the raw strings are sent.
		LatLng start = GpsToBDUtils.convertGpsToBD(values[14],values[15]);
		LatLng end = GpsToBDUtils.convertGpsToBD(values[16],values[17]);

		// The fare rule is built from values 0 to 7 and 34 to 36 and sent as one JSON string.
		JSONObject rule = new JSONObject();
		rule.put("initiate_price",values[0]);
		rule.put("float_price",values[1]);
		rule.put("initiate_mileage",values[2]);
		rule.put("overstep_mileage",values[3]);
		rule.put("overstep_mileage_price",values[4]);
		rule.put("initiate_time",values[5]);
		rule.put("overstep_time",values[6]);
		rule.put("overstep_time_price",values[7]);
		rule.put("return_fee_mileage",values[34]);
		rule.put("return_fee_overstep_mileage",values[35]);
		rule.put("return_fee_overstep_price",values[36]);
		showProcessBar();
		// Mileage is taken from IndentTools rather than from the value array, and the Baidu flag
		// is sent as "1" or "0".
		UploadApi.uploadOrder(mOrderId, values[21], ""+IndentTools.getInstance(this).getTotalMileageDisplay(),
				""+time, ""+(start==null||isbd?values[14]:start.latitude), ""+(start==null||isbd?values[15]:start.longitude)
				, ""+(end==null||isbd?values[16]:end.latitude), ""+(end==null||isbd?values[17]:end.longitude), values[18], values[19],ProfileTools.getInstance().getRecharge(),
				rule.toString(), IndentTools.getInstance(this).getTrack(),
				isbd?"1":"0",IndentTools.getInstance(this).getAddMinutes(),IndentTools.getInstance(this).getAddMiles(),IndentTools.getInstance(this).getStatelites_mon(),
				IndentTools.getInstance(this).getScreenoffcount(),IndentTools.getInstance(this).getBackcount(),IndentTools.getInstance(this).getCrashcount(),IndentTools.getInstance(this).getNavicount(),
				buy_insurance,customer_phone,need_send,
				new BeeApiCallBack() {
			@Override
			public void onSuccess(int code, String msg, Object result) {
				// On code 0 the teardown matches the cancel path. The history details screen then
				// opens with the result cast to HistoryBean and end_order set to true.
				if (code == 0) {
					try {
						if (DidiWorkingActivity.this.receiver != null){
							DidiWorkingActivity.this.unregisterReceiver(receiver);
						}
						DidiWorkingActivity.this.receiver = null;
					}catch (Exception e){}
					service.setCloseIndent(true);
					Intent serviceIntent = new Intent(DidiWorkingActivity.this, IndentServiceMain.class);
					stopService(serviceIntent);
					if(mBDNaviHelper!=null){
						mBDNaviHelper.performExit();
						mBDNaviHelper.endNavi();
					}
					isNormalClose = true;
					Intent intent =getIntent(NavigationActivity.SCREEN_HISTORY_DETAILS);
					Bundle b = new Bundle();
					b.putSerializable("history",(HistoryBean)result);
					intent.putExtras(b);
					intent.putExtra("end_order", true);
					setScreen(intent);
					finish();
					Globals.setOrderId("");
					utils.saveString(KEY_DESC, "");
					utils.saveString(KEY_ADD, "");
					BDTTSHelper.getBDTTSHelper(DidiWorkingActivity.this).speak(IndentTools.getInstance(DidiWorkingActivity.this).getEndTTSString());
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
		}catch (Exception e){}
	}

	/**
	 * Removes every pending callback and message, which stops the poll loop, the order-id retries
	 * and any queued MSG_ADD_FLOAT.
	 */
	@Override
	public void finish() {
		super.finish();
		if (handler != null)
			handler.removeCallbacksAndMessages(null);
	}

	/**
	 * Asks for the same stop-order confirmation that the slide lock shows while driving.
	 */
	@Override
	protected void onPrevState() {
		String[] btns = new String[] { getString(R.string.button_cancel), getString(R.string.button_confirm) };
		MessageDialog dialog = new MessageDialog(this, "1000", MessageDialog.STYLE_HORIZONTAL_2, null,
				getString(R.string.dialog_message_stop_order), btns);
		dialog.setOnDialogListener(this);
		dialog.show();
	}



	/**
	 * Inflates the floating meter card with the current totals and hands it to FloatViewManager,
	 * swallowing any error. The service's mileage callback is pointed at the manager so the card
	 * keeps updating while this screen is away.
	 */
	private void addFloat() {
		try{
		floatview = LayoutInflater.from(this).inflate(R.layout.layout_float_view, null,false);
		TextView mile = (TextView) floatview.findViewById(R.id.float_mile_tx);
		mile.setText(""+ IndentTools.getInstance(this).getTotalMileageDisplay());
		TextView priceTx = (TextView) floatview.findViewById(R.id.float_price_tx);
		priceTx.setText(""+ IndentTools.getInstance(this).getTotalPrice());
		ImageView icon = (ImageView)floatview.findViewById(R.id.float_icon);
		icon.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View view) {
				// After the order finishes the icon does nothing. Otherwise it opens this screen
				// in "DIDI" skin mode, or Indent in any other mode, with FLAG_ACTIVITY_NEW_TASK
				// set.
				if(IndentTools.getInstance(DidiWorkingActivity.this).isFinish())return;
				Intent intent = new Intent(DidiWorkingActivity.this,
						Globals.getSkinMode().equals("DIDI")?DidiWorkingActivity.class:Indent.class);
				intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
				startActivity(intent);
			}
		});
		FloatViewManager.getFloatViewManager(this).addFloatView(floatview);
			if(service != null&&service.indent!=null) {
				service.indent.setMileChangeCallBack(FloatViewManager.getFloatViewManager(this).getCallback());
			}
		}catch (Exception e){}
	}


	/**
	 * Unregisters the receiver if neither end path has already done so.
	 */
	@Override
	protected void onDestroy() {
		super.onDestroy();
		if(mBDNaviHelper!=null){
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
		if(mBDNaviHelper!=null){
			mBDNaviHelper.onStart();
		}
	}

	@Override
	protected void onStop() {
		super.onStop();
		if(mBDNaviHelper!=null){
			mBDNaviHelper.onStop();
		}
	}


	/**
	 * super is not called, so back reaches only the navigation helper and does not finish the
	 * activity here.
	 */
	@Override
	public void onBackPressed() {
		if (mBDNaviHelper!=null) {
			mBDNaviHelper.onBackPressed();
		}
	}

	@Override
	public void onConfigurationChanged(Configuration newConfig) {
		super.onConfigurationChanged(newConfig);
		if(mBDNaviHelper!=null) {
			mBDNaviHelper.onConfigurationChanged(newConfig);
		}
	}

	/**
	 * Back with the helper present: an empty frame uses default handling and the destination
	 * picker is closed. A visible map is minimized through its "min" button, and otherwise the
	 * helper may consume the key.
	 */
	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		if(keyCode == KeyEvent.KEYCODE_BACK && mBDNaviHelper!=null) {
			if(mNaviFrame.getChildCount() == 0) {
				return super.onKeyDown(keyCode, event);
			}

			if (mNaviFrame.findViewWithTag("SelectEnd") != null) {
				mNaviFrame.removeAllViews();
				return true;
			}
			//退出
			View findView = mNaviFrame.findViewWithTag("navi");
			if(findView!=null&&mNaviFrame.getVisibility()== View.VISIBLE){
				View min = mNaviFrame.findViewWithTag("min");
				if(min!=null){
					min.performClick();
					return true;
				}
				return super.onKeyDown(keyCode, event);
			}
			if (mBDNaviHelper!=null && !mBDNaviHelper.onKeyDown(keyCode, event)) {
				return super.onKeyDown(keyCode, event);
			} else {
				return true;
			}
		}
		return super.onKeyDown(keyCode, event);
	}


}
