/*
 * Runs one fare meter per process for a driving order. It loads pricing rules, counts elapsed
 * waiting time on a Handler, adds up driven metres from system or Baidu fixes, and recomputes a
 * total price that the listener receives as strings. startIndent either resumes a stored order
 * from IndentDTO, matched by its start time, or starts a new one; both paths register this object
 * with DeviceGPSTools. While Save is true, the handler stores the whole state every two seconds as
 * a 37-column string array, in the same column order that initSavedIndent reads back. closeIndent
 * stops location, the timers and saving, then clears the stored table.
 */
package com.ralnolia.bee.util;

import android.content.Context;
import android.location.Location;
import android.os.Handler;
import android.os.Message;
import android.os.PowerManager;

import com.baidu.location.BDLocation;
import com.baidu.mapapi.model.LatLng;
import com.baidu.mapapi.utils.DistanceUtil;
import com.ralnolia.bee.data.IndentDTO;
import com.ralnolia.bee.entry.RuleBean;
import com.ralnolia.bee.org.listener.OnIndentListener;
import com.ralnolia.bee.org.listener.OnLocationListener;
import com.ralnolia.bee.org.listener.OnMileChangeCallBack;
import com.ralnolia.bee.org.tools.DeviceGPSTools;
import com.ralnolia.bee.org.tools.Globals;
import com.ralnolia.bee.org.tools.ProfileTools;

import java.text.DecimalFormat;
import java.util.Date;
import java.util.Timer;
import java.util.TimerTask;

/**
 * Implements OnLocationListener so DeviceGPSTools can deliver system fixes to onLocation; Baidu
 * fixes come in separately through handleBDLocation.
 */
public class IndentTools implements OnLocationListener {
	private static final String TAG = "IndentTools";
	/**
	 * MSG_SAVE_INDENT queues itself again every SAVE_INDENT_TIME_INTERVAL ms for as long as Save
	 * stays true.
	 */
	private static final int MSG_SAVE_INDENT = 9999;
	/**
	 * The one-second clock tick handled by calculateWaitTime; each place that schedules it passes
	 * a literal 1000 ms delay.
	 */
	private static final int MSG_CALCULATEWAITTIME = 1000;
	private static final int MSG_CALCULATEWAITTIME_INTERVAL = 1000;
	private static final int SAVE_INDENT_TIME_INTERVAL = 2000;
	/**
	 * Period in ms of the Timer task that samples the satellite count.
	 */
	private static final int SAVE_GPS_TIME_INTERVAL = 3000;
	/**
	 * Speed limit in metres per second used by isSingularPoint (41.7 m/s is about 150 km/h). A fix
	 * that implies a higher speed since the last reference update does not add distance.
	 */
	private static final double MAX_SPEED = 41.7;
    /**
     * Compared with the reported fix speed while waiting during a drive; above it, the listener
     * gets onIndentAutoDriving. Location.getSpeed is in m/s, so for system fixes this is about
     * 19.8 km/h.
     */
    private static final double MAX_WAITING_SPEED = 5.5;
	/**
	 * Created lazily by getInstance with double-checked locking.
	 */
	private static IndentTools instance = null;
	private OnIndentListener listener;
	private OnMileChangeCallBack mileChangeCallBack;
	private Context context;
	/**
	 * These fare values are only defaults. initNewIndent replaces them from the current time's
	 * RuleBean when one exists, and initSavedIndent replaces them from the stored row. Mileages
	 * are in kilometres, compared with TotalMileageDisplay; times are in whole minutes, compared
	 * with the clock in getOverTimeTotalPrice.
	 */
	private double InitiatePrice = 39;
	private double FloatPrice = 1;
	/**
	 * Multiplier applied only to the rule's price fields when a new order starts; mileages, times
	 * and return-fee values are not scaled. It is stored as column 32.
	 */
	private double chargeRatio = 1;
	/**
	 * Stored as column 33; only payIndentPrice sets it to 1.
	 */
	private int isPayIndentPrice = 0; // 0:未支付车费； 1：已支付车费
	private double InitiateMileage = 10;
	private double OverstepMileage = 5;
	private double OverstepMileagePrice = 20;
	private double InitiateTime = 15;
	private double OverstepTime = 15;
	private double OverstepTimePrice = 10;
	// 返回费用
	private double returnFeeMileage = 20;
	/**
	 * Beyond returnFeeMileage km, each started block of returnFeeOverstepMileage km adds
	 * returnFeeOverstepPrice. A price of 0 turns the surcharge off, because calculatePrice checks
	 * the price first.
	 */
	private double returnFeeOverstepMileage = 1;
	private double returnFeeOverstepPrice = 0;
	/**
	 * Raw distance in metres. TotalMileageDisplay holds the same distance in kilometres rounded to
	 * two decimals, and only the display value feeds the price.
	 */
	private double TotalMileage;
	/**
	 * Running total of manual corrections from adjustPrice, added to the base fare on every
	 * recalculation.
	 */
	private double AdjustPrice = 0;
	/**
	 * IsDriving is set by startDrive. IsWaiting is toggled by startWaitingTimer; it decides
	 * whether the clock keeps ticking and whether fixes add distance. IsFinish is false while an
	 * order is open.
	 */
	private boolean IsDriving = false;
	private boolean IsWaiting = true;
	private boolean IsFinish = true;
	/**
	 * Rebuilt as HH:MM:SS on every clock tick.
	 */
	private String FormattedTime = "";
	/**
	 * Clock fields: seconds roll over at 60 into minutes, and minutes into hours.
	 */
	private int TimeSecond;
	private int TimeMinute;
	private int TimeHour;
	/**
	 * -1 marks "no fix yet". The location handlers compare against -1F, which converts exactly to
	 * -1.0.
	 */
	private double StartLat = -1;
	private double StartLon = -1;
	private double LastLat = -1;
	private double LastLon = -1;
	/**
	 * Also the key that matches the stored row (column 18) and the crash marker saved in
	 * ProfileTools.
	 */
	private String StartTime;
	private String EndTime;
	private double TotalPrice;
	private double TotalMileageDisplay;
	private PowerManager.WakeLock lock;
	/**
	 * Rounds coordinates to six decimals before the distance checks.
	 */
	private DecimalFormat compute = new DecimalFormat("#####.000000");

	/**
	 * Start of the current drive; the timer task waits 10 s from this before warning about missing
	 * fixes.
	 */
	private long startDriveTime;
	/**
	 * On a resumed order this is rebuilt from StartTime; each track entry stores whole seconds
	 * since this moment.
	 */
	private long startTimeStamp; // 开始计费时间戳
	/**
	 * Track entries have the form "|seconds:lat,lon", with at most one entry per 5 s while
	 * distance is being added.
	 */
	private StringBuilder trackSb;
	/**
	 * Appended on the Timer thread and read by saveIndent on the handler thread; StringBuffer's
	 * methods are synchronized.
	 */
	private StringBuffer gpsSb;

	private Timer timer;
	private TimerTask task;
	/**
	 * When true, onLocation only marks the system source as working and returns, so mileage comes
	 * only from handleBDLocation.
	 */
	private boolean useBaiduLocation = false; // 是否使用百度定位

	/**
	 * Created without a Looper argument, so it binds to the looper of the thread that builds the
	 * singleton; calculateWaitTime and saveIndent run there.
	 */
	private Handler mHandler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			switch (msg.what) {
			case MSG_CALCULATEWAITTIME:
				calculateWaitTime();
				break;
			case MSG_SAVE_INDENT:
				// Checking Save stops the save loop once closeIndent clears it; a message already
				// queued still arrives but does nothing.
				if (Save) {
					saveIndent();
					sendEmptyMessageDelayed(MSG_SAVE_INDENT,
							SAVE_INDENT_TIME_INTERVAL);
				}
				break;
			default:
				super.handleMessage(msg);
				break;
			}
		}
	};

	/**
	 * Only one listener is kept, and a later call replaces it. onIndentNoGPSData is called on the
	 * Timer thread.
	 */
	public void setOnIndentListener(OnIndentListener listener) {
		this.listener = listener;
	}
	public void setMileChangeCallBack(OnMileChangeCallBack mileChangeCallBack) {
		this.mileChangeCallBack = mileChangeCallBack;
	}

	/**
	 * Begins or resumes an order; the Context must already have been supplied through getInstance.
	 * The wake lock is taken once and kept until closeIndent releases it.
	 */
	public void startIndent() {
		if (lock == null) {
			PowerManager powerManager = (PowerManager) context
					.getSystemService(Context.POWER_SERVICE);
			lock = powerManager.newWakeLock(
					PowerManager.PARTIAL_WAKE_LOCK
							| PowerManager.ON_AFTER_RELEASE, "PowerManager");
			if (lock != null) {
				lock.acquire();
			}
		}

		// New buffers must exist before initSavedIndent runs, because it appends the stored track
		// and satellite history into them.
		trackSb = new StringBuilder();
		gpsSb = new StringBuffer();
		// each order waits for its own first fix before the no-GPS warning stops
		isSysLocationOK = false;
		isBDLocationOK = false;

		IndentDTO dto = new IndentDTO(context);
		// Stored rows are String arrays in getIndent's column order.
		String[][] data = dto.get();
		if (data != null && data.length > 0) {
			String[] infos = null;
			// A non-null marker is the StartTime of an order that was saved but not closed. The
			// row whose column 18 equals it is resumed, and its crash count goes up by one.
			String TempStartTime = ProfileTools.getInstance().getCrashIndent();
			if (TempStartTime != null) {
				for (int i = 0; i < data.length; i++) {
					if (TempStartTime.equals(data[i][18])) {
						infos = data[i];
						break;
					}
				}
				this.initSavedIndent(infos);
				this.setCrashcount();// 崩溃次数加一
			} else {
				initNewIndent();
			}
		} else {
			initNewIndent();
		}

		// Starts the save loop; the handler keeps rescheduling it while Save is true.
		if (Save) {
			mHandler.sendEmptyMessageDelayed(MSG_SAVE_INDENT,
					SAVE_INDENT_TIME_INTERVAL);
		}
	}

	// 记录行驶开始时间并定时记录卫星数
	private void startTimer() {
		// Stopping first means a repeated startDrive or a resume never leaves two sampling tasks
		// running.
		stopTimer();
		startDriveTime = System.currentTimeMillis();
		timer = new Timer();
		task = new TimerTask() {
			// Runs on the Timer thread, not on the handler. It appends "|count" every 3 s. After
			// 10 s of driving while not waiting, with no accepted fix from either source, it warns
			// on every tick. startIndent clears the OK flags for each order.
			public void run() {
				gpsSb.append("|");
				gpsSb.append(DeviceGPSTools.getInstance(context).getGPScount());
				if (IsDriving && !IsWaiting) {
					LogUtil.d("bn", "System.currentTimeMillis() - startDriveTime = " + (System.currentTimeMillis() - startDriveTime) + " , isSysLocationOK = " + isSysLocationOK + " , isBDLocationOK = " + isBDLocationOK);
					if (System.currentTimeMillis() - startDriveTime > 10 * 1000
							&& !isSysLocationOK && !isBDLocationOK && listener != null) {
						LogUtil.d("bn", "onIndentNoGPSData----");
						listener.onIndentNoGPSData();
					}
				}
			}
		};

		// A delay of 0 takes the first sample at once, then one every 3 s.
		timer.schedule(task, 0, SAVE_GPS_TIME_INTERVAL);
	}

	/**
	 * Does nothing when both are already null. purge drops the cancelled task, and cancel ends the
	 * Timer's thread.
	 */
	private void stopTimer() {
		if (task != null) {
			task.cancel();
			task = null;
		}

		if (timer != null) {
			timer.purge();
			timer.cancel();
			timer = null;
		}
	}

	public boolean isUseBaiduLocation() {
		return useBaiduLocation;
	}

	public void setUseBaiduLocation(boolean useBaiduLocation) {
		this.useBaiduLocation = useBaiduLocation;
	}

	/**
	 * Loads pricing for the current time and resets every per-order value. Example: a rule with
	 * initiate 39, float 1 and chargeRatio 1.5 gives InitiatePrice 58.5, FloatPrice 1.5 and a
	 * starting TotalPrice of 60.
	 */
	private void initNewIndent() {
		chargeRatio = Globals.getChargeRatio();
		isPayIndentPrice = 0;

		RuleBean bean = Globals.getRuleByNowTime();
		// When there is no rule for the current time, the values from the previous order or the
		// declared defaults stay, and chargeRatio is not applied to them.
		if (bean != null) {
			// 乘以倍率
			InitiatePrice = bean.initiate_price * chargeRatio;
			FloatPrice = bean.float_price * chargeRatio;
			InitiateMileage = bean.initiate_mileage;
			OverstepMileage = bean.overstep_mileage;
			OverstepMileagePrice = bean.overstep_mileage_price * chargeRatio;
			InitiateTime = bean.initiate_time;
			OverstepTime = bean.overstep_time;
			OverstepTimePrice = bean.overstep_time_price * chargeRatio;
			//返回费用相关
			returnFeeMileage = bean.return_fee_mileage;
			returnFeeOverstepMileage = bean.return_fee_overstep_mileage;
			returnFeeOverstepPrice = bean.return_fee_overstep_price;
		}
		TimeSecond = 0;
		TimeMinute = 0;
		TimeHour = 0;
		StartLat = -1;
		StartLon = -1;
		LastLat = -1;
		LastLon = -1;
		StartTime = "";
		EndTime = "";
		IsDriving = false;
		IsWaiting = true;
		Save = true;

		TotalPrice = 0;
		AdjustPrice = 0;
		TotalMileage = 0;
		TotalMileageDisplay = 0;
		FormattedTime = "";
		// The opening price is the base fare plus the float price; AdjustPrice has just been reset
		// to 0.
		TotalPrice = this.InitiatePrice + FloatPrice + AdjustPrice;

		StartTime = Globals.getDateFormat();
		startTimeStamp = System.currentTimeMillis();

		IsFinish = false;
		DeviceGPSTools.getInstance(context).start(this);

		// The clock starts because a new order begins in the waiting state.
		mHandler.sendEmptyMessageDelayed(MSG_CALCULATEWAITTIME, 1000);
	}

	/**
	 * Restores state from a stored row by fixed index. Indices 0 to 31 must be present. Indices 32
	 * to 36 are read only when present and non-null, otherwise fallbacks are used, so rows with
	 * only 32 columns still load. A non-numeric entry throws NumberFormatException.
	 */
	private void initSavedIndent(String[] indent) {
		InitiatePrice = Double.parseDouble(indent[0]);
		FloatPrice = Double.parseDouble(indent[1]);
		InitiateMileage = Double.parseDouble(indent[2]);
		OverstepMileage = Double.parseDouble(indent[3]);
		OverstepMileagePrice = Double.parseDouble(indent[4]);
		InitiateTime = Double.parseDouble(indent[5]);
		OverstepTime = Double.parseDouble(indent[6]);
		OverstepTimePrice = Double.parseDouble(indent[7]);
		TotalMileage = Double.parseDouble(indent[8]);
		IsDriving = Boolean.parseBoolean(indent[9]);
		IsWaiting = Boolean.parseBoolean(indent[10]);
		TimeSecond = Integer.parseInt(indent[11]);
		TimeMinute = Integer.parseInt(indent[12]);
		TimeHour = Integer.parseInt(indent[13]);
		StartLat = Double.parseDouble(indent[14]);
		StartLon = Double.parseDouble(indent[15]);
		LastLat = Double.parseDouble(indent[16]);
		LastLon = Double.parseDouble(indent[17]);
		StartTime = indent[18];
		EndTime = indent[19];
		AdjustPrice = Double.parseDouble(indent[20]);
		TotalPrice = Double.parseDouble(indent[21]);
		TotalMileageDisplay = Double.parseDouble(indent[22]);
		FormattedTime = indent[23];
		// Holds the stored track text until it is appended to trackSb below.
		track = indent[24];
		historyAddMiles = Long.parseLong(indent[25]);
		historyAddMinutes = Integer.parseInt(indent[26]);
		gpsSb.append(indent[27]);
		backcount = Integer.parseInt(indent[28]);
		screenoffcount = Integer.parseInt(indent[29]);
		crashcount = Integer.parseInt(indent[30]);
		navicount = Integer.parseInt(indent[31]);
		
		if (indent.length > 32 && indent[32] != null) {
			chargeRatio = Double.parseDouble(indent[32]);
		} else {
			chargeRatio = 1;
		}
		if (indent.length > 33 && indent[33] != null) {
			isPayIndentPrice = Integer.parseInt(indent[33]);
		} else {
			isPayIndentPrice = 0;
		}
		if (indent.length > 34 && indent[34] != null) {
			returnFeeMileage = Double.parseDouble(indent[34]);
		} else {
			// The return-fee fallbacks here are 0, unlike the new-order defaults, so a missing
			// column turns the return surcharge off.
			returnFeeMileage = 0;
		}
		if (indent.length > 35 && indent[35] != null) {
			returnFeeOverstepMileage = Double.parseDouble(indent[35]);
		} else {
			returnFeeOverstepMileage = 0;
		}
		if (indent.length > 36 && indent[36] != null) {
			returnFeeOverstepPrice = Double.parseDouble(indent[36]);
		} else {
			returnFeeOverstepPrice = 0;
		}
		trackSb.append(track);
		
		// Rebuilding startTimeStamp from StartTime keeps new track offsets counting from the
		// original start. If the date cannot be parsed, the previous value is kept.
		Date date = Globals.getDateFromDateString(StartTime);
		if (date != null) {
			startTimeStamp = date.getTime();
		}

		// The satellite timer restarts only if the order was driving, and the clock only if it was
		// waiting.
		if (IsDriving) {
			startTimer();
		}
		DeviceGPSTools.getInstance(context).start(this);
		IsFinish = false;
		if (IsWaiting) {
			mHandler.sendEmptyMessageDelayed(MSG_CALCULATEWAITTIME, 1000);
		}
	}

	/**
	 * Same columns as saveIndent, but it first stamps EndTime with the current time, which then
	 * goes into column 19 of the next save.
	 */
	public String[] getIndent() {
		EndTime = Globals.getDateFormat();
		String[] indent = new String[] { String.valueOf(InitiatePrice),
				String.valueOf(FloatPrice),
				String.valueOf(InitiateMileage),
				String.valueOf(OverstepMileage),
				String.valueOf(OverstepMileagePrice),
				String.valueOf(InitiateTime), String.valueOf(OverstepTime),
				String.valueOf(OverstepTimePrice),
				String.valueOf(TotalMileage), String.valueOf(IsDriving),
				String.valueOf(IsWaiting), String.valueOf(TimeSecond),
				String.valueOf(TimeMinute), String.valueOf(TimeHour),
				String.valueOf(StartLat), String.valueOf(StartLon),
				String.valueOf(LastLat), String.valueOf(LastLon),
				StartTime, EndTime, String.valueOf(AdjustPrice),
				String.valueOf(TotalPrice),
				String.valueOf(TotalMileageDisplay), FormattedTime, trackSb.toString(),
				String.valueOf(historyAddMiles),
				String.valueOf(historyAddMinutes), gpsSb.toString(),
				String.valueOf(backcount), String.valueOf(screenoffcount),
				String.valueOf(crashcount), String.valueOf(navicount),

				String.valueOf(chargeRatio),
				String.valueOf(isPayIndentPrice),
				String.valueOf(returnFeeMileage),
				String.valueOf(returnFeeOverstepMileage),
				String.valueOf(returnFeeOverstepPrice) };
		return indent;
	}

	public void saveIndent() {
		String[] indent = new String[] { String.valueOf(InitiatePrice),
				String.valueOf(FloatPrice),
				String.valueOf(InitiateMileage),
				String.valueOf(OverstepMileage),
				String.valueOf(OverstepMileagePrice),
				String.valueOf(InitiateTime), String.valueOf(OverstepTime),
				String.valueOf(OverstepTimePrice),
				String.valueOf(TotalMileage), String.valueOf(IsDriving),
				String.valueOf(IsWaiting), String.valueOf(TimeSecond),
				String.valueOf(TimeMinute), String.valueOf(TimeHour),
				String.valueOf(StartLat), String.valueOf(StartLon),
				String.valueOf(LastLat), String.valueOf(LastLon),
				StartTime, EndTime, String.valueOf(AdjustPrice),
				String.valueOf(TotalPrice),
				String.valueOf(TotalMileageDisplay), FormattedTime, trackSb.toString(),
				String.valueOf(historyAddMiles),
				String.valueOf(historyAddMinutes), gpsSb.toString(),
				String.valueOf(backcount), String.valueOf(screenoffcount),
				String.valueOf(crashcount), String.valueOf(navicount),
				String.valueOf(chargeRatio),
				String.valueOf(isPayIndentPrice),
				String.valueOf(returnFeeMileage),
				String.valueOf(returnFeeOverstepMileage),
				String.valueOf(returnFeeOverstepPrice) };

		IndentDTO dto = new IndentDTO(context);
		String TempStartTime = ProfileTools.getInstance().getCrashIndent();
		// With no marker, a new row is inserted; otherwise the row whose start_time equals this
		// order's StartTime is updated. setCrashIndent then stores StartTime, so every later save
		// is an update.
		if (TempStartTime == null || TempStartTime.equals("")) {
			dto.add(indent);
		} else {
			dto.update(indent, "start_time", indent[18]);// [18]start_time
		}

		dto.close();
		ProfileTools.getInstance().setCrashIndent(StartTime);
	}

	/**
	 * IsWaiting is left as it is. A new order starts waiting, so startWaitingTimer must switch it
	 * off before fixes add distance.
	 */
	public void startDrive() {
		IsDriving = true;
		startTimer();
	}

	/**
	 * Toggles the waiting state and returns the new value. Removing queued ticks when leaving
	 * waiting stops the clock at once instead of after one more tick.
	 */
	public boolean startWaitingTimer() {
		IsWaiting = !IsWaiting;
		if (IsWaiting) {
			mHandler.sendEmptyMessageDelayed(MSG_CALCULATEWAITTIME, 1000);
		} else {
			mHandler.removeMessages(MSG_CALCULATEWAITTIME);
		}

		return IsWaiting;
	}

	/**
	 * Advances the clock one second. The price is recomputed only when a minute boundary passes,
	 * since getOverTimeTotalPrice uses whole minutes. Example: 00:00:59 ticks to 00:01:00 with
	 * adjust true.
	 */
	private synchronized void calculateWaitTime() {
		boolean adjust = false;
		TimeSecond++;
		adjust = TimeSecond == 60;
		if (adjust) {
			TimeSecond = 0;
			TimeMinute++;
			if (TimeMinute == 60) {
				TimeMinute = 0;
				TimeHour++;
			}
		}

		// Each part is padded to two digits: hour 0, minute 5 and second 7 give "00:05:07". Hours
		// of 100 or more print all their digits.
		FormattedTime = "";
		if (TimeHour > 0) {
			if (TimeHour < 10) {
				FormattedTime = FormattedTime + "0"
						+ String.valueOf(TimeHour) + ":";
			} else {
				FormattedTime = FormattedTime + String.valueOf(TimeHour) + ":";
			}
		} else {
			FormattedTime = "00:";
		}

		if (TimeMinute > 0) {
			if (TimeMinute < 10) {
				FormattedTime = FormattedTime + "0"
						+ String.valueOf(TimeMinute) + ":";
			} else {
				FormattedTime = FormattedTime + String.valueOf(TimeMinute)
						+ ":";
			}
		} else {
			FormattedTime = FormattedTime + "00:";
		}

		if (TimeSecond > 0) {
			if (TimeSecond < 10) {
				FormattedTime = FormattedTime + "0"
						+ String.valueOf(TimeSecond);
			} else {
				FormattedTime = FormattedTime + String.valueOf(TimeSecond);
			}
		} else {
			FormattedTime = FormattedTime + "00";
		}

		if (adjust) {
			this.calculatePrice();
		}

		if (listener != null) {
			listener.onIndentTime(FormattedTime);
		}

		// The tick queues itself again only while waiting.
		if (IsWaiting) {
			mHandler.sendEmptyMessageDelayed(MSG_CALCULATEWAITTIME, 1000);
		}
	}

	/**
	 * Manual time correction in minutes. A negative input is ignored until the adjustments so far
	 * add up to more than 0. Example with -20 at 1:05: 5 < 20, so an hour is borrowed, giving
	 * TimeHour 0 and TimeMinute 65 - 20 = 45.
	 */
	public synchronized void adjustMinutes(int min) {
		if (historyAddMinutes <= 0 && min < 0) {
			return;
		}

		historyAddMinutes += min;
		if (min < 0) {
			if (TimeMinute >= Math.abs(min)) {
				TimeMinute = TimeMinute + min;
			} else if (TimeHour > 0) {
				TimeHour--;
				TimeMinute = 60 + TimeMinute;
				TimeMinute += min;
			}
		} else {
			// A positive input wraps once: 55 + 10 = 65 becomes 5 and adds an hour.
			TimeMinute += min;
			if (TimeMinute >= 60) {
				TimeMinute -= 60;
				TimeHour++;
			}
		}

		this.calculatePrice();
		// When not waiting, one tick is queued. It refreshes FormattedTime and adds one second,
		// but does not repeat, because IsWaiting is false.
		if (!IsWaiting) {
			mHandler.sendEmptyMessageDelayed(MSG_CALCULATEWAITTIME, 1000);
		}
	}

	/**
	 * Manual distance correction in metres, with the same negative guard as adjustMinutes.
	 * TotalMileage never goes below 0. Unlike calculateDistance, the display is always refreshed,
	 * so a negative correction can lower it.
	 */
	public void adjustDistance(int distance) {
		if (historyAddMiles <= 0 && distance < 0) {
			return;
		}
		historyAddMiles += distance;
		TotalMileage += distance;
		if (TotalMileage < 0) {
			TotalMileage = 0;
		}
		// Example: 3456 m becomes 3.456 km, and the format then gives 3.46.
		TotalMileageDisplay = TotalMileage / 1000;
		try {
			// Formatting and parsing cuts the value to two decimals; if the parse fails, the
			// unrounded value is kept.
			TotalMileageDisplay = Double.parseDouble(format
					.format(TotalMileageDisplay));
		} catch (Exception e) {
			TotalMileageDisplay = TotalMileage / 1000;
		}
		if (listener != null) {
			listener.onIndentMileage(String.valueOf(TotalMileageDisplay));
		}
		if (mileChangeCallBack != null) {
			mileChangeCallBack.onMileChange(TotalMileageDisplay);
		}
		this.calculatePrice();
	}

	private void calculateDistance(Location location) {
		// Metres between the new fix and LastLat/LastLon. Callers update LastLat/LastLon only
		// after this call, so the order matters.
		double distance = Distance.getDistance(new LatLng(location.getLatitude(), location.getLongitude()), new LatLng(LastLat, LastLon));
		
		LogUtil.e(TAG, "行驶距离:" + distance);
		if (distance >= 0) {
			TotalMileage += distance;
		}
		// The raw kilometres are compared with the rounded display. Example: a shown 3.46 with a
		// raw 3.4601 km fires the callbacks again while the display stays 3.46; a raw 3.458 fires
		// nothing.
		if (TotalMileage / 1000 > TotalMileageDisplay) {
			TotalMileageDisplay = TotalMileage / 1000;
			try {
				TotalMileageDisplay = Double.parseDouble(format
						.format(TotalMileageDisplay));
			} catch (Exception e) {
				TotalMileageDisplay = TotalMileage / 1000;
			}
			if (listener != null) {
				listener.onIndentMileage(String.valueOf(TotalMileageDisplay));
			}
			if (mileChangeCallBack != null) {
				mileChangeCallBack.onMileChange(TotalMileageDisplay);
			}
			this.calculatePrice();
		}
	}

	/**
	 * Cumulative; a negative x lowers the price.
	 */
	public void adjustPrice(double x) {
		AdjustPrice += x;
		this.calculatePrice();
	}
	// 计算价格
	private void calculatePrice() {
		// Total = base + float + adjustment + overtime + mileage blocks + return-fee blocks, then
		// rounded to two decimals.
		TotalPrice = InitiatePrice + FloatPrice + AdjustPrice;
		TotalPrice = TotalPrice + getOverTimeTotalPrice();// 加上超时收费
		// Example: InitiateMileage 10, OverstepMileage 5, price 20 and display 17.3 km give m =
		// 7.3. That is (int)(7.3 / 5) = 1 full block, plus one more because the remainder 2.3 is
		// not 0, so mileage adds 40.
		double m = TotalMileageDisplay - InitiateMileage;
		if (m > 0) {
			TotalPrice = TotalPrice + (int) (m / OverstepMileage)* OverstepMileagePrice;
			if (m % OverstepMileage != 0) {// 超过就多算一次
				TotalPrice = TotalPrice + this.OverstepMileagePrice;
			}
		}

		// 返回费用
		m = TotalMileageDisplay - returnFeeMileage;
		// Example: returnFeeMileage 20, step 1, price 2 and display 21.5 give m = 1.5, which
		// charges 1 × 2 for the full block plus 2 for the partial one, 4 in total.
		if (m > 0 && returnFeeOverstepPrice > 0) {
			TotalPrice = TotalPrice + (int) (m / returnFeeOverstepMileage)* returnFeeOverstepPrice;
			if (m % returnFeeOverstepMileage != 0) {// 超过就多算一次
				TotalPrice = TotalPrice + returnFeeOverstepPrice;
			}
		}

		try {
			// If parsing the formatted text fails, the unrounded total stays.
			TotalPrice = Double.parseDouble(format.format(TotalPrice));
		} catch (Exception e) {
		}

		if (listener != null) {
			listener.onIndentPrice(String.valueOf(TotalPrice));
		}
	}

	// 超时收费
	public synchronized double getOverTimeTotalPrice() {
		// Converts the clock to whole minutes, ignoring seconds; only minutes beyond InitiateTime
		// are charged.
		double time = 0;
		if (TimeHour > 0) {
			time += TimeHour * 60;
		}
		if (TimeMinute > 0) {
			time += TimeMinute;
		}
		if (time - InitiateTime > 0) {
			// In DIDI mode the charge is proportional. Example: 40 minutes with InitiateTime 15,
			// OverstepTime 15 and price 10 gives 25 / 15 × 10 ≈ 16.67.
			if (Globals.getWaitMode().equals("DIDI")) {
				// 按超出时间比例计费
				double extra = time - InitiateTime;
				extra = extra / OverstepTime;
				double sum=extra * OverstepTimePrice;
				return sum;
			} else {
				// 不足一个计费周期按一个周期计
				int extra = (int) ((time - InitiateTime - 1) / OverstepTime + 1);
				// In the other mode, partial periods round up. The same 25 extra minutes give
				// (int)(24 / 15 + 1) = 2 periods, 20. Exactly 30 extra minutes give 2 periods and
				// 31 give 3.
				double sum = extra* OverstepTimePrice;
				return sum;
			}

		} else {
			return 0;
		}
	}

	/**
	 * Entry point for system fixes. Fixes outside the China bounds check are dropped before the
	 * source is marked as working.
	 */
	@Override
	public void onLocation(Location location) {
		if (location == null) {
			return;
		}
		LatLng latlng = new LatLng(location.getLatitude(), location.getLongitude());
		//不在国内范围的坐标过滤掉
		if (!Rectangle.isInsideChina(latlng)) {
			LogUtil.d(TAG, "onLocation is not InsideChina");
			return;
		}
		// Any fix inside the bounds counts against the no-GPS warning, even when Baidu supplies
		// the mileage.
		isSysLocationOK = true;
		if (useBaiduLocation) {
			return;
		}

		LogUtil.d(TAG, "onLocation = " + location);
		// Distance is added only when not waiting. The first fix after a reset only seeds the
		// start and last coordinates.
		if (!IsWaiting) {
			if (!(LastLat == -1F || LastLon == -1F)) {
				// Fixes closer than DeviceGPSTools.minDistance are dropped and do not move
				// LastLat, so slow drift adds up until it crosses the threshold. A fast jump adds
				// no distance but still becomes the new reference point.
				if (isUsedLocation(location)) {
					if (!isSingularPoint(location)) {
						calculateDistance(location);
					}
					LastLat = location.getLatitude();
					LastLon = location.getLongitude();
					lastUpdateStamp = System.currentTimeMillis();
					// The first accepted fix is always added to the track. Later ones are added
					// only when more than 5 s have passed since the last recorded point.
					if (lastStamp == 0) {
						lastStamp = System.currentTimeMillis();
						trackSb.append("|")
								.append((lastStamp - startTimeStamp) / 1000)
								.append(":")
								.append(locformat.format(LastLat) + ","
										+ locformat.format(LastLon));
					} else {
						if (System.currentTimeMillis() - lastStamp > 5 * 1000) {
							lastStamp = System.currentTimeMillis();
							trackSb.append("|")
									.append((lastStamp - startTimeStamp) / 1000)
									.append(":")
									.append(locformat.format(LastLat) + ","
											+ locformat.format(LastLon));
						}
					}
				}
			} else {
				if (LastLat == -1F || LastLon == -1F) {
					StartLat = location.getLatitude();
					StartLon = location.getLongitude();
					LastLat = location.getLatitude();
					LastLon = location.getLongitude();
					lastUpdateStamp = System.currentTimeMillis();
				}
			}
		} else {
			// While waiting during a drive, the position is followed without adding distance, so
			// resuming measures from the latest spot and not from where the wait began.
			if (IsDriving) {
				LastLat = location.getLatitude();
				LastLon = location.getLongitude();
				if (location.hasSpeed()) {
					if (location.getSpeed() > MAX_WAITING_SPEED) {
						if (listener != null) {
							listener.onIndentAutoDriving();
						}
					}
				}
			}
		}
		// Before startDrive, every fix resets both the start and last coordinates, so
		// StartLat/StartLon end up at the last position before driving.
		if (!IsDriving) {
			StartLat = location.getLatitude();
			StartLon = location.getLongitude();
			LastLat = location.getLatitude();
			LastLon = location.getLongitude();
			lastUpdateStamp = System.currentTimeMillis();
		}
	}

	/**
	 * Rounds both points to six decimals before measuring. The distance is also stored for
	 * getDebugDistance.
	 */
	public boolean isUsedLocation(Location location) {
		// 根据当前两点间的坐标判断返回这两点当中的间距
		double tempLat1 = Double.parseDouble(compute.format(location
				.getLatitude()));
		double tempLon1 = Double.parseDouble(compute.format(location
				.getLongitude()));
		double tempLat2 = Double.parseDouble(compute.format(LastLat));
		double tempLon2 = Double.parseDouble(compute.format(LastLon));
		
		LogUtil.e(TAG, "GPS定位-------locationLat:" + tempLat1 + "，locationLon:"+tempLon1 + "-----lastLat:" + tempLat2+ "，lastLon:" + tempLon2);
		double distance = Distance.getDistance(new LatLng(tempLat1, tempLon1), new LatLng(tempLat2, tempLon2));
		
		debugDistance = String.valueOf(distance);
		if (distance >= DeviceGPSTools.minDistance) {
			return true;
		} else {
			return false;
		}
	}

	/**
	 * In this method lastLat/lastLon hold the new fix and previous* the stored reference.
	 */
	public boolean isSingularPoint(Location location) {
		double lastLat = Double.parseDouble(compute.format(location
				.getLatitude()));
		double lastLon = Double.parseDouble(compute.format(location
				.getLongitude()));
		double previousLat = Double.parseDouble(compute.format(LastLat));
		double previousLon = Double.parseDouble(compute.format(LastLon));

		double distance = Distance.getDistance(new LatLng(lastLat, lastLon), new LatLng(previousLat, previousLon));
		
		long time = System.currentTimeMillis() - lastUpdateStamp;
		// Speed in m/s = metres ÷ milliseconds since lastUpdateStamp × 1000. Example: 500 m in
		// 10,000 ms is 50 m/s, above 41.7, so the fix counts as a jump. With 0 ms the result is
		// infinity (true), or NaN for 0 m (false).
		double speed = distance / (double) time * 1000;
		LogUtil.e(TAG, "GPS isSingularPoint speed = " + speed);

		if (speed > MAX_SPEED) {
			return true;
		} else {
			return false;
		}
	}

	private String debugDistance = "";

	public String getDebugDistance() {
		return debugDistance;
	}

	/**
	 * Provider status changes are ignored.
	 */
	@Override
	public void onStatusChange(String provider, int status) {
	}

	/**
	 * Ends the order. Clearing Save stops the save loop, and clearing IsWaiting stops the clock
	 * after at most one more tick. Location updates and the sampling timer then stop, and the
	 * stored table and crash marker are cleared, so the next startIndent starts a new order. Other
	 * fields keep their final values for the getters.
	 */
	public void closeIndent() {
		Save = false;
		IsWaiting = false;
		IsDriving = false;
		IsFinish = true;

		if (lock != null) {
			lock.release();
			lock = null;
		}
		DeviceGPSTools.getInstance(context).stop();
		ProfileTools.getInstance().cast();

		stopTimer();

		IndentDTO dto = new IndentDTO(context);
		dto.deleteTable();
		ProfileTools.getInstance().setCrashIndent(null);
	}

	/**
	 * The context from the first call is kept; arguments to later calls are ignored.
	 */
	public static IndentTools getInstance(Context context) {
		if (instance == null) {
			synchronized (IndentTools.class) {
				if (instance == null) {
					instance = new IndentTools(context);
				}
			}
		}
		return instance;
	}

	private IndentTools(Context context) {
		// Only the application context is stored, so the singleton holds no shorter-lived context.
		this.context = context.getApplicationContext();

	}

	public double getInitiatePrice() {
		return this.InitiatePrice;
	}

	public double getTotalPrice() {
		return this.TotalPrice;
	}

	public double getFloatPrice() {
		return this.FloatPrice;
	}

	public double getTotalMileageDisplay() {
		return this.TotalMileageDisplay;
	}

	public double getTotalMileage() {
		return this.TotalMileage;
	}

	/**
	 * Metres driven without the manual adjustments (both in metres).
	 */
	public double getMileageWithOutAdjust() {
		return this.TotalMileage - this.historyAddMiles;
	}

	public double getAddMiles() {
		// Metres to kilometres: 1500 gives 1.5.
		double temp = this.historyAddMiles;
		return temp / 1000;
	}

	public int getAddMinutes() {
		return this.historyAddMinutes;
	}

	public void setTotalMileage(double mile) {
		// Adds to the metre total instead of replacing it, and refreshes neither the display nor
		// the price.
		this.TotalMileage += mile;
		LogUtil.d("Indent", "NOTIFY_CODE_LOCATION_METER indent setTotalMileage = " + TotalMileage);
	}

	public String getTotalTime() {
		return this.FormattedTime;
	}

	public boolean isDriving() {
		return this.IsDriving;
	}

	public boolean isWaiting() {
		return this.IsWaiting;
	}

	public boolean isFinish() {
		return this.IsFinish;
	}

	public String getTrack() {
		return trackSb.toString();
	}

	public String getStatelites_mon() {
		// The sample string has the form "|n|n|..."; each n is a satellite count taken every 3 s.
		return gpsSb.toString();
	}

	/**
	 * Cumulative manual corrections, in metres and in minutes; a resumed order restores them from
	 * columns 25 and 26.
	 */
	private long historyAddMiles = 0;
	private int historyAddMinutes = 0;

	/**
	 * format gives two decimals for kilometres and prices; locformat gives six for track
	 * coordinates.
	 */
	private DecimalFormat format = new DecimalFormat("##########.00");
	private DecimalFormat locformat = new DecimalFormat("###.000000");

	/**
	 * Cleared only by closeIndent and set again by initNewIndent.
	 */
	private boolean Save = true;

	/**
	 * Time of the last track point; 0 means no point has been recorded yet.
	 */
	private long lastStamp = 0;

	private String track = "";

	/**
	 * Time of the last reference-point update; it is the divisor in isSingularPoint's speed.
	 */
	private long lastUpdateStamp = System.currentTimeMillis();

	// 处理BD定位Location
	public void handleBDLocation(BDLocation bdLocation) {
		// Baidu version of onLocation with the same state rules. It does not check
		// useBaiduLocation, and it measures with DistanceUtil.
		LatLng latlng = new LatLng(bdLocation.getLatitude(), bdLocation.getLongitude());
		//不在国内范围的坐标过滤掉
		if (!Rectangle.isInsideChina(latlng)) {
			LogUtil.d(TAG, "onLocation is not InsideChina");
			return;
		}
		isBDLocationOK = true;
		if (!IsWaiting) {
			if (!(LastLat == -1F || LastLon == -1F)) {
				// As in onLocation: a fix too close is dropped without moving the reference, and a
				// jump moves it without adding distance.
				if (isUsedLocation(bdLocation)) {
					if (!this.isSingularPoint(bdLocation)) {
						calculateDistance(bdLocation);
					}
					LastLat = bdLocation.getLatitude();
					LastLon = bdLocation.getLongitude();
					lastUpdateStamp = System.currentTimeMillis();
					if (lastStamp == 0) {
						lastStamp = System.currentTimeMillis();
						trackSb.append("|")
								.append((lastStamp - startTimeStamp) / 1000)
								.append(":")
								.append(locformat.format(LastLat) + ","
										+ locformat.format(LastLon));
					} else {
						if (System.currentTimeMillis() - lastStamp > 5 * 1000) {
							lastStamp = System.currentTimeMillis();
							trackSb.append("|")
									.append((lastStamp - startTimeStamp) / 1000)
									.append(":")
									.append(locformat.format(LastLat) + ","
											+ locformat.format(LastLon));
						}
					}
				}
			} else {
				if (LastLat == -1F || LastLon == -1F) {
					StartLat = bdLocation.getLatitude();
					StartLon = bdLocation.getLongitude();
					LastLat = bdLocation.getLatitude();
					LastLon = bdLocation.getLongitude();
					lastUpdateStamp = System.currentTimeMillis();
				}
			}
		} else {
			if (IsDriving) {
				LastLat = bdLocation.getLatitude();
				LastLon = bdLocation.getLongitude();
				if (bdLocation.hasSpeed()) {
					if (bdLocation.getSpeed() > MAX_WAITING_SPEED) {
						if (listener != null) {
							listener.onIndentAutoDriving();
						}
					}
				}
			}
		}
		if (!IsDriving) {
			StartLat = bdLocation.getLatitude();
			StartLon = bdLocation.getLongitude();
			LastLat = bdLocation.getLatitude();
			LastLon = bdLocation.getLongitude();
			lastUpdateStamp = System.currentTimeMillis();
		}
	}

	public boolean isUsedLocation(BDLocation bdLocation) {
		// 根据当前两点间的坐标判断返回这两点当中的间距
		double tempLat1 = Double.parseDouble(compute.format(bdLocation
				.getLatitude()));
		double tempLon1 = Double.parseDouble(compute.format(bdLocation
				.getLongitude()));
		double tempLat2 = Double.parseDouble(compute.format(LastLat));
		double tempLon2 = Double.parseDouble(compute.format(LastLon));
		LogUtil.e(TAG, "百度定位-------locationLat:" + tempLat1 + "，locationLon:"
				+ tempLon1 + "-----lastLat:" + tempLat2 + "，lastLon:"
				+ tempLon2);
		// Uses DistanceUtil, unlike the system-fix overload, which uses Distance.
		double distance = DistanceUtil.getDistance(new LatLng(tempLat1,
				tempLon1), new LatLng(tempLat2, tempLon2));
		debugDistance = String.valueOf(distance);
		if (distance >= DeviceGPSTools.minDistance) {
			return true;
		} else {
			return false;
		}
	}

	public boolean isSingularPoint(BDLocation bdLocation) {
		double lastLat = Double.parseDouble(compute.format(bdLocation
				.getLatitude()));
		double lastLon = Double.parseDouble(compute.format(bdLocation
				.getLongitude()));
		double previousLat = Double.parseDouble(compute.format(LastLat));
		double previousLon = Double.parseDouble(compute.format(LastLon));
		double distance = DistanceUtil.getDistance(new LatLng(lastLat,
				lastLon), new LatLng(previousLat, previousLon));

		long time = System.currentTimeMillis() - lastUpdateStamp;
		// Same speed rule as the system-fix overload: metres per millisecond times 1000 gives m/s.
		double speed = distance / (double) time * 1000;
		LogUtil.e(TAG, "BD isSingularPoint speed = " + speed);

		if (speed > MAX_SPEED) {
			return true;
		} else {
			return false;
		}
	}

	private void calculateDistance(BDLocation location) {
		// Same display and callback rule as the Location overload, measured with DistanceUtil.
		double distance = DistanceUtil.getDistance(new LatLng(location
				.getLatitude(), location.getLongitude()), new LatLng(LastLat,
				LastLon));
		if (distance >= 0) {
			TotalMileage += distance;
		}
		if (TotalMileage / 1000 > TotalMileageDisplay) {
			TotalMileageDisplay = TotalMileage / 1000;
			try {
				TotalMileageDisplay = Double.parseDouble(format
						.format(TotalMileageDisplay));
			} catch (Exception e) {
				TotalMileageDisplay = TotalMileage / 1000;
			}
			if (listener != null) {
				listener.onIndentMileage(String.valueOf(TotalMileageDisplay));
			}
			if (mileChangeCallBack != null) {
				mileChangeCallBack.onMileChange(TotalMileageDisplay);
			}
			this.calculatePrice();
		}
	}

	/**
	 * Saves at once, so the stored row shows the paid flag without waiting for the next two-second
	 * save.
	 */
	public void payIndentPrice() {
		this.isPayIndentPrice = 1;
		this.saveIndent();
	}

	public boolean isPayIndentPrice() {
		return isPayIndentPrice == 1;
	}

	// ////// 统计 //////
	private int screenoffcount = 0;
	/**
	 * Counters stored in columns 28 to 31 and restored on resume; startIndent raises crashcount on
	 * each resume.
	 */
	private int backcount = 0;
	private int crashcount = 0;
	private int navicount = 0;

	public int getScreenoffcount() {
		return screenoffcount;
	}

	public int getBackcount() {
		return backcount;
	}

	/**
	 * Each set* method increments its counter but returns the value from before the increment, so
	 * the first call returns 0.
	 */
	public int setScreenoffcount() {
		return screenoffcount++;
	}

	public int setBackcount() {
		return backcount++;
	}

	public int getCrashcount() {
		return crashcount;
	}

	public int setCrashcount() {
		return crashcount++;
	}

	public int getNavicount() {
		return navicount;
	}

	public int setNavicount() {
		return navicount++;
	}

	// 创建订单TTSString
	public String getCreateTTSString() {
		return "开启订单";
	}

	public String getStartTTSString() {
		String temp = "欢迎使用代驾服务，代驾已开始，当前时间起步价%.2f元，含%d公里，里程超过部分每%d公里%.2f元。请提醒客人系好安全带，并确认行驶路线";
		// Mileages are cast to int and so truncated (10.5 km is read as 10); prices print with two
		// decimals.
		String tts = String.format(temp, InitiatePrice, (int) InitiateMileage,
				(int) OverstepMileage, OverstepMileagePrice);
		return tts;
	}

	public String getEndTTSString() {
		String temp = "代驾结束，本次代驾%d公里，总金额%.2f元，请当面与乘客结算代驾费用";
		// The (int) cast truncates the distance: 17.99 km is spoken as 17.
		String tts = String.format(temp, (int) TotalMileageDisplay, TotalPrice);
		return tts;
	}

	public String getOrderTTSString() {
		String temp = "当前已行驶%d公里，总金额%.2f元";
		String tts = String.format(temp, (int) TotalMileageDisplay, TotalPrice);
		return tts;
	}

	public String getCancelTTSString() {
		return "取消订单，本单不扣费";
	}

	/**
	 * Each is set by the first in-bounds fix from its source, cleared by startIndent and read on
	 * the Timer thread.
	 */
	private boolean isSysLocationOK = false;
	private boolean isBDLocationOK = false;

}
