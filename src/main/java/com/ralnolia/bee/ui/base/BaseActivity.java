/*
 * Every screen extends this class. It ties each screen into shared static state: a table of live
 * screens, the current screen id, and the global message callback held by Cache while the screen
 * is resumed. onCreate sets up two main-looper handlers and then calls initData and initView, so
 * subclasses override those rather than onCreate. Navigation goes through changeScreen, which maps
 * an id to a class, copies string extras and may close every open screen. Subclasses receive
 * messages by overriding the handle methods, whose defaults report nothing handled.
 */
package com.ralnolia.bee.ui.base;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.location.LocationManager;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.text.TextUtils;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.ralnolia.bee.R;
import com.ralnolia.bee.org.tools.Globals;
import com.ralnolia.bee.service.LocationService;
import com.ralnolia.bee.ui.activity.AgentHome;
import com.ralnolia.bee.ui.activity.Authentication;
import com.ralnolia.bee.ui.activity.BarcodeShare;
import com.ralnolia.bee.ui.activity.BindAlipay;
import com.ralnolia.bee.ui.activity.Calibration;
import com.ralnolia.bee.ui.activity.ChangeMobileStep1;
import com.ralnolia.bee.ui.activity.ChangeMobileStep2;
import com.ralnolia.bee.ui.activity.ChangeName;
import com.ralnolia.bee.ui.activity.ChargeModeActivity;
import com.ralnolia.bee.ui.activity.CommonProblem;
import com.ralnolia.bee.ui.activity.ContactUS;
import com.ralnolia.bee.ui.activity.Description;
import com.ralnolia.bee.ui.activity.DidiWorkingActivity;
import com.ralnolia.bee.ui.activity.Exit;
import com.ralnolia.bee.ui.activity.History;
import com.ralnolia.bee.ui.activity.HistoryDetails;
import com.ralnolia.bee.ui.activity.Home;
import com.ralnolia.bee.ui.activity.Indent;
import com.ralnolia.bee.ui.activity.InsuranceCharge;
import com.ralnolia.bee.ui.activity.InsuranceInfo;
import com.ralnolia.bee.ui.activity.IntroduceAgent;
import com.ralnolia.bee.ui.activity.Launch;
import com.ralnolia.bee.ui.activity.Login;
import com.ralnolia.bee.ui.activity.MemberRecharge;
import com.ralnolia.bee.ui.activity.MessageCenter;
import com.ralnolia.bee.ui.activity.MessageDetails;
import com.ralnolia.bee.ui.activity.Mine;
import com.ralnolia.bee.ui.activity.Recharge;
import com.ralnolia.bee.ui.activity.RechargeComplete;
import com.ralnolia.bee.ui.activity.RoutePlan;
import com.ralnolia.bee.ui.activity.RouteResult;
import com.ralnolia.bee.ui.activity.Rule;
import com.ralnolia.bee.ui.activity.Settings;
import com.ralnolia.bee.ui.activity.Terms;
import com.ralnolia.bee.ui.activity.Track;
import com.ralnolia.bee.ui.activity.UploadQRCode;
import com.ralnolia.bee.ui.activity.WebPage;
import com.ralnolia.bee.ui.activity.Withdraw;
import com.ralnolia.bee.ui.activity.WithdrawInfo;
import com.ralnolia.bee.ui.activity.WithdrawList;
import com.ralnolia.bee.ui.activity.WithdrawStatus;
import com.ralnolia.bee.ui.component.MessageDialog;
import com.ralnolia.bee.util.Cache;
import com.ralnolia.bee.util.CodeUtil;
import com.ralnolia.bee.util.HandlerInterface;
import com.ralnolia.bee.util.Constant;
import com.ralnolia.bee.util.LogUtil;
import com.ralnolia.bee.util.PermissionUtils;
import com.ralnolia.bee.util.Utils;

import java.util.ArrayList;
import java.util.Enumeration;
import java.util.Hashtable;

/**
 * Base of every screen: initData/initView, the title bar, the screen router, the progress bar,
 * local UI events (sendOnUiChangeEvent → handleMessage) and global notify messages (Utils.notifyMessage
 * → handleNotifyMessage / handleUIMessage / handleCommonMsg).
 */
public class BaseActivity extends Activity implements HandlerInterface, Handler.Callback {

	/**
	 * Holds the subclass's simple name, so log lines name the actual screen.
	 */
	protected String TAG = getClass().getSimpleName();
	/**
	 * Delivers sendOnUiChangeEvent messages to this screen's handleMessage on the main thread.
	 */
	protected Handler mHandler;
	/**
	 * Updated by onNewIntent, so subclasses can read the most recent intent rather than the one
	 * that created them.
	 */
	protected Intent mLastIntent;

	/** 当前界面 ID */
	protected static int ClientState;
	/** 所有未关闭的界面 */
	protected static Hashtable<String, BaseActivity> screens = new Hashtable<String, BaseActivity>();

	/**
	 * Created on first use and reused, so repeated calls only update the message.
	 */
	private ProgressDialog progressDialog;
	/**
	 * Re-posts messages that arrive off the main thread back through notifyDispatcher on the main
	 * looper.
	 */
	private Handler notifyHandler;

	/** 全局消息：按 CodeUtil 的类型分发，非主线程时转到主线程 */
	private final Handler.Callback notifyDispatcher = new Handler.Callback() {
		@Override
		public boolean handleMessage(Message msg) {
			if (Looper.myLooper() != Looper.getMainLooper()) {
				// Copies the message, because the sender may recycle the original after this
				// returns. The second pass runs on the main looper and takes the dispatch branch
				// below.
				notifyHandler.sendMessage(Message.obtain(msg));
				return true;
			}
			int what = msg.what;
			// Notify codes are checked first, then UI codes. Anything else goes to handleCommonMsg
			// and is always reported as handled.
			if (CodeUtil.CmdCode.isNotifyCode(what)) {
				return handleNotifyMessage(msg);
			} else if (CodeUtil.CmdCode.isUICode(what)) {
				return handleUIMessage(msg);
			}
			handleCommonMsg(msg);
			return true;
		}
	};

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// Both handlers exist before initData and initView run, so subclasses can post messages
		// from them.
		mHandler = new Handler(Looper.getMainLooper(), this);
		notifyHandler = new Handler(Looper.getMainLooper(), notifyDispatcher);
		// Keyed by identity hash, so onDestroy can remove exactly this instance and close() can
		// finish it.
		screens.put(String.valueOf(System.identityHashCode(this)), this);
		mLastIntent = getIntent();
		// initData runs before initView, so views can be built from loaded data.
		initData();
		initView();
	}

	@Override
	protected void onNewIntent(Intent intent) {
		super.onNewIntent(intent);
		mLastIntent = intent;
	}

	@Override
	protected void onResume() {
		super.onResume();
		// Each resumed screen replaces the previous callback, so global messages reach the screen
		// in front.
		Cache.getCache().setCallBack(notifyDispatcher);
	}

	@Override
	protected void onPause() {
		super.onPause();
		// Clears only its own dispatcher, so it cannot remove the callback of a screen that
		// registered after it.
		if (Cache.getCache().getCallBack() == notifyDispatcher) {
			Cache.getCache().setCallBack(null);
		}
	}

	@Override
	protected void onDestroy() {
		// Dismisses the dialog before the window goes away, so it doesn't outlive its activity.
		closeProcessBar();
		screens.remove(String.valueOf(System.identityHashCode(this)));
		// Needed here as well as in onPause, because onDestroy can run after the next screen has
		// registered, and the identity check leaves that screen's callback in place.
		if (Cache.getCache().getCallBack() == notifyDispatcher) {
			Cache.getCache().setCallBack(null);
		}
		super.onDestroy();
	}

	protected void initData() {
	}

	protected void initView() {
	}

	/**
	 * 标题栏：返回按钮 (ImageView → onPrevState，TextView → actionLeft)，右侧按钮 → actionRight，标题 → actionTitle
	 */
	protected void initBanner() {
		View back = findViewById(R.id.action_bar_back);
		// The back view's type selects the behaviour: an ImageView goes back, a TextView runs
		// actionLeft. Any other type, or no view, gets no listener.
		if (back instanceof ImageView) {
			back.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					onPrevState();
				}
			});
		} else if (back instanceof TextView) {
			back.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					actionLeft();
				}
			});
		}
		View right = findViewById(R.id.action_bar_action);
		if (right != null) {
			right.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					actionRight();
				}
			});
		}
		View title = findViewById(R.id.action_bar_title);
		if (title != null) {
			title.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					actionTitle();
				}
			});
		}
	}

	protected void actionLeft() {
	}

	protected void actionRight() {
	}

	protected void actionTitle() {
	}

	/**
	 * The default back action just finishes this screen. Subclasses override it to route
	 * elsewhere.
	 */
	protected void onPrevState() {
		finish();
	}

	/**
	 * 屏幕 ID 对应的界面
	 */
	protected Class<?> getScreenClass(int id) {
		// Ids 25 and 33 reuse the Mine and Login classes. Ids with no case, such as 22 or 40 to
		// 48, return null.
		switch (id) {
		case 1:
			return Login.class;
		case 2:
			return Terms.class;
		case 3:
			return Home.class;
		case 4:
			// The screen for id 4 depends on the skin mode at call time.
			return Globals.getSkinMode().equals("DIDI") ? DidiWorkingActivity.class : Indent.class;
		case 5:
			return History.class;
		case 6:
			return HistoryDetails.class;
		case 7:
			return Mine.class;
		case 8:
			return Recharge.class;
		case 9:
			return RechargeComplete.class;
		case 10:
			return Rule.class;
		case 11:
			return MessageCenter.class;
		case 12:
			return MessageDetails.class;
		case 13:
			return Settings.class;
		case 14:
			return ContactUS.class;
		case 15:
			return CommonProblem.class;
		case 16:
			return Description.class;
		case 17:
			return ChangeName.class;
		case 18:
			return WebPage.class;
		case 19:
			return Calibration.class;
		case 20:
			return Launch.class;
		case 21:
			return BarcodeShare.class;
		case 23:
			return Exit.class;
		case 24:
			return MemberRecharge.class;
		// 会员购买完成：回到“我的”，显示会员剩余天数
		case 25:
			return Mine.class;
		case 26:
			return InsuranceInfo.class;
		case 27:
			return InsuranceCharge.class;
		case 28:
			return Track.class;
		case 29:
			return Authentication.class;
		case 30:
			return ChargeModeActivity.class;
		case 31:
			return ChangeMobileStep1.class;
		case 32:
			return ChangeMobileStep2.class;
		// 换号完成：用新号码登录
		case 33:
			return Login.class;
		case 34:
			return IntroduceAgent.class;
		case 35:
			return AgentHome.class;
		case 36:
			return BindAlipay.class;
		case 37:
			return Withdraw.class;
		case 38:
			return WithdrawList.class;
		case 39:
			return WithdrawInfo.class;
		case 49:
			return WithdrawStatus.class;
		case 50:
			return UploadQRCode.class;
		case 51:
			return RoutePlan.class;
		// 路线规划结果
		case 52:
			return RouteResult.class;
		default:
			return null;
		}
	}

	public Intent getIntent(int id) {
		Class<?> screen = getScreenClass(id);
		if (screen == null) {
			// An unknown id logs and returns an Intent with no target. changeScreen checks for
			// that instead of starting it.
			LogUtil.e(TAG, "no screen " + id);
			return new Intent();
		}
		return new Intent(this, screen);
	}

	public void setScreen(int id) {
		// No animation and no extras, and the current screens stay open.
		changeScreen(id, 0, 0, null, false);
	}

	public void setScreen(int id, boolean dispose) {
		changeScreen(id, 0, 0, null, dispose);
	}

	public void setScreen(Intent intent) {
		setScreen(intent, false);
	}

	public void setScreen(Intent intent, boolean dispose) {
		startActivity(intent);
		// Passing 0 for both animations turns the transition off.
		overridePendingTransition(0, 0);
		if (dispose) {
			// Closes every open screen, this one included, after the new one has been started.
			close();
		}
	}

	public void startScreenWithClean(int id, Hashtable<String, String> map) {
		// Passes the map as string extras, then closes every open screen once the new one starts.
		changeScreen(id, 0, 0, map, true);
	}

	/**
	 * 屏幕跳转
	 * @param state 下一界面
	 * @param animIN 页面进入方式
	 * @param animOUT 当前界面切出方式
	 * @param map 参数（字符串）
	 * @param dispose 是否关闭当前及挂起的界面
	 */
	protected void changeScreen(int state, int animIN, int animOUT, Hashtable<String, String> map, boolean dispose) {
		// Set even when the id has no screen, so ClientState can name a screen that never opened.
		ClientState = state;
		Intent intent = getIntent(state);
		if (map != null) {
			for (Enumeration<String> eu = map.keys(); eu.hasMoreElements();) {
				String key = eu.nextElement();
				intent.putExtra(key, map.get(key));
			}
		}
		// For example, changeScreen(22, ...) starts nothing, but with dispose true it still closes
		// every screen.
		if (intent.getComponent() != null) {
			startActivity(intent);
		}
		if (dispose) {
			close();
		}
		// The platform applies this only right after startActivity or finish, which is why it
		// comes last.
		overridePendingTransition(animIN, animOUT);
	}

	/**
	 * 关闭所有界面
	 */
	public void close() {
		// Loops over a snapshot, so changes to the shared table can't disturb the iteration.
		for (BaseActivity activity : new ArrayList<BaseActivity>(screens.values())) {
			if (activity != this) {
				activity.finish();
			}
		}
		// This screen is finished after the table is cleared, so its own onDestroy removal finds
		// nothing.
		screens.clear();
		finish();
	}

	public void showProcessBar() {
		showProcessBar(getString(R.string.progress_message_loading));
	}

	public void showProcessBar(String message) {
		// Showing a dialog for a finishing activity can fail with a window error, so the call is
		// skipped.
		if (isFinishing()) {
			return;
		}
		if (progressDialog == null) {
			progressDialog = new ProgressDialog(this);
			// The user cannot dismiss it. Only closeProcessBar or onDestroy remove it.
			progressDialog.setCancelable(false);
			progressDialog.setCanceledOnTouchOutside(false);
		}
		progressDialog.setMessage(message);
		if (!progressDialog.isShowing()) {
			progressDialog.show();
		}
	}

	public void closeProcessBar() {
		if (progressDialog != null && progressDialog.isShowing()) {
			progressDialog.dismiss();
		}
	}

	/**
	 * 网络或服务错误对话框；没有消息时显示通用的网络错误
	 */
	public void showNetFailDialog(int code, String msg) {
		if (isFinishing()) {
			return;
		}
		// A negative code (-1 for network, -2 for parse) or an empty message shows the generic
		// network text. For example, code -2 with message "x" shows the generic text, while code
		// 19 with "x" shows "x".
		String message = TextUtils.isEmpty(msg) || code < 0 ? getString(R.string.dialog_message_net_fail) : msg;
		String[] buttons = {getString(R.string.button_close)};
		new MessageDialog(this, "net_fail", MessageDialog.STYLE_VERTICAL_1, null, message, buttons).show();
	}

	/**
	 * 定位服务没有运行时启动它
	 */
	protected void checkLocationService() {
		// Starts the location service only when it isn't already running, so repeated calls don't
		// restart it.
		if (!Utils.isServiceRunning(LocationService.class.getName(), this)) {
			Intent locService = new Intent(this, LocationService.class);
			locService.setAction(Constant.ACTION_START_LOCSERVICE);
			if (android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.O) {
				// From Android 8 on, a service started from the background must be started as a
				// foreground service.
				startForegroundService(locService);
			} else {
				startService(locService);
			}
		}
	}

	@Override
	public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
		super.onRequestPermissionsResult(requestCode, permissions, grantResults);
		// The result goes to the shared PermissionUtils, which checks it against the request.
		PermissionUtils.getPermissionUtils().onRequestPermissionsResult(this, permissions, grantResults);
	}

	protected boolean isGPSEnable() {
		LocationManager lm = (LocationManager) getSystemService(Context.LOCATION_SERVICE);
		// With no location manager, GPS counts as off.
		return lm != null && lm.isProviderEnabled(LocationManager.GPS_PROVIDER);
	}

	/**
	 * 定位对话框第二个按钮的文字
	 */
	protected String getSettingText() {
		// Subclasses override this to change the button label.
		return getString(R.string.button_setting);
	}

	protected void jumpToSetLocation() {
		startActivity(new Intent(android.provider.Settings.ACTION_LOCATION_SOURCE_SETTINGS));
	}

	protected void jumpToSetNetWork() {
		startActivity(new Intent(android.provider.Settings.ACTION_WIRELESS_SETTINGS));
	}

	public void sendOnUiChangeEvent(int what) {
		sendOnUiChangeEvent(what, 0);
	}

	public void sendOnUiChangeEvent(int what, long delayMillis) {
		// Runs this screen's handleMessage on the main thread after the delay, 0 by default.
		mHandler.sendEmptyMessageDelayed(what, delayMillis);
	}

	@Override
	public boolean handleMessage(Message msg) {
		// The default reports each message as unhandled. Subclasses override this to take the
		// codes they use.
		return false;
	}

	@Override
	public boolean handleUIMessage(Message msg) {
		return false;
	}

	@Override
	public boolean handleNotifyMessage(Message msg) {
		return false;
	}

	@Override
	public void handleCommonMsg(Message msg) {
	}

	/**
	 * 旧网络层的回调
	 */
	public void onHandleEvent(String actionCode, Hashtable<String, Object> values) {
	}

	@SuppressWarnings("unchecked")
	protected <T extends View> T findTViewById(int id, View parent) {
		// The cast is unchecked, so a wrong view type throws ClassCastException where the result
		// is assigned.
		return (T) parent.findViewById(id);
	}

	protected void bindOnClickListener(View.OnClickListener listener, View... views) {
		// Every view passed must be non-null, or setting the listener throws.
		for (View v : views) {
			v.setOnClickListener(listener);
		}
	}
}
