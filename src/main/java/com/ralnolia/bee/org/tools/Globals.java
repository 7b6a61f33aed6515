/*
 * Holds app-wide constants and reads and writes pricing, mileage and time settings in the shared
 * preferences file. Numbers are stored as strings and parsed back, with fallbacks on bad data.
 * getRuleByNowTime builds a RuleBean from ChargeModeTools' current charge mode: it copies the
 * mode's mileage, time and return-fee values, then takes start time, end time, initial mileage and
 * initial price from the time slot containing the current clock time. getJumpPrice adds that
 * rule's over-mileage price to a locally stored jump price.
 */
package com.ralnolia.bee.org.tools;

import android.content.Context;
import android.content.SharedPreferences;
import android.util.Log;

import com.ralnolia.bee.ApplicationGate;
import com.ralnolia.bee.entry.ChargeMode;
import com.ralnolia.bee.entry.ChargeMode.TimeSolt;
import com.ralnolia.bee.entry.RuleBean;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.Locale;
import java.util.TimeZone;

public class Globals {

	/**
	 * Also the prefix of preference file names; AdjustDistanceTools and ChargeModeTools append
	 * their own suffixes to it.
	 */
	public final static String SharedPreferences = "Taximeter";
	
	public final static String Application = "Ralnolia";
	
	
	public static String withdrawal_tips;// 提现规则
    public static String agent_tips1;
    public static String agent_tips2;
	
	public static SharedPreferences getUserPreferencesStore() {
		return ApplicationGate.getApplication().getSharedPreferences(
				SharedPreferences, Context.MODE_PRIVATE);
	}
	
	
	public static void setSkinMode(String data) {
	    getUserPreferencesStore().edit().putString("SKIN_KEY", data).commit();
	}
	
	
	public static String getSkinMode() {
	    return getUserPreferencesStore().getString("SKIN_KEY", "EDAI");
	}
	
	
	/**
	 * WAIT_KEY
	 * @param data
	 */
	public static void setWaitMode(String data) {
	    getUserPreferencesStore().edit().putString("WAIT_KEY", data).commit();
	}
	
	
	public static String getWaitMode() {
		// Defaults to null, not an empty string, when never set.
		return getUserPreferencesStore().getString("WAIT_KEY", null);
	}

	/*
	 * 校准的价格
	 */

	public static void setLocalInitiatePrice(double price) {
		// Stored as the double's string form, e.g. 12.5 becomes "12.5"; getLocalInitiatePrice
		// parses it back and returns 0 on bad data.
		getUserPreferencesStore().edit().putString("local_adjust_price", price + "").commit();
	}

	public static double getLocalInitiatePrice() {
		String stored = getUserPreferencesStore().getString("local_adjust_price", "0");
		double price = 0;
		try {
			price = Double.parseDouble(stored);
		} catch (Exception e) {
			price = 0;
		}
		return price;
	}

	/*
	 * 跳表单价
	 */

	public static double getLocalJumpPrice() {
		// A missing or unparsable value gives 0.
		String stored = getUserPreferencesStore().getString("local_jump_price", "0");
		double price = 0;
		try {
			price = Double.parseDouble(stored);
		} catch (Exception e) {
			price = 0;
		}
		return price;
	}

	public static double getJumpPrice() {
		double price = getLocalJumpPrice();
		RuleBean bean = getRuleByNowTime();
		// Needs a saved current charge mode. Example: a stored jump price of 0.5 plus a rule
		// over-mileage price of 2.0 returns 2.5.
		double rate = bean.overstep_mileage_price;
		return (rate + price);
	}



	/*
	 * 统计里程变化
	 */

	public static double getChangeMileage() {
		String changeMileageStr = getUserPreferencesStore().getString(
				"changeMileage", "10");// 预设值10
		// This parse is not wrapped in try, so a malformed stored value throws
		// NumberFormatException; the same holds for getChangeOverstepMileage.
		return Double.parseDouble(changeMileageStr);
	}

	public static void setChangeMileage(double changeMileage) {
		getUserPreferencesStore().edit()
				.putString("changeMileage", changeMileage + "").commit();
	}
	
	
	/*
	 * 超里程变化
	 */

	public static double getChangeOverstepMileage() {
		String ChangeOverstepMileageStr = getUserPreferencesStore()
				.getString("ChangeOverstepMileage", "5");// 预设值5
		return Double.parseDouble(ChangeOverstepMileageStr);
	}
	
	
	public static void setChangeOverstepMileage(double changeOverstepMileage) {
		getUserPreferencesStore().edit()
				.putString("ChangeOverstepMileage", changeOverstepMileage + "").commit();
	}
	
	
	/*
	 * 超时计费模式设置
	 */
	
	public static void setEdaiOverTimePrice() {		
		// All three values go in one edit and commit together: initiate_time 15, overstep_time 15,
		// overstep_time_price 10.
		getUserPreferencesStore().edit().putString("initiate_time", 15 + "")
				.putString("overstep_time", 15 + "")
				.putString("overstep_time_price", 10 + "").commit();
	}
	
	public static void setDidiOverTimePrice() {		
		getUserPreferencesStore().edit().putString("initiate_time", 10 + "")
				.putString("overstep_time", 1 + "")
				.putString("overstep_time_price", 1 + "").commit();
	}
	
	
	public static double getInitiate_time() {
		// -1 marks unset or unparsable, so callers can tell it apart from a real 0.
		String time = getUserPreferencesStore().getString("initiate_time", "-1");
		double t = -1;
		try {
			t = Double.parseDouble(time);
		} catch (Exception e) {
			t = -1;
		}
		return t;
	}

	public static double getOverstep_time() {
		String time = getUserPreferencesStore().getString("overstep_time", "-1");
		double t = -1;
		try {
			t = Double.parseDouble(time);
		} catch (Exception e) {
			t = -1;
		}
		return t;
	}
	
	public static String getOrderId() {
		return getUserPreferencesStore().getString("orderId", "");
	}
	
	
	public static void setOrderId(String orderId) {
		getUserPreferencesStore().edit()
				.putString("orderId", orderId).commit();
	}
	
	public static double getOverstep_time_price() {
		String time = getUserPreferencesStore().getString("overstep_time_price", "-1");
		double t = -1;
		try {
			t = Double.parseDouble(time);
		} catch (Exception e) {
			t = -1;
		}
		return t;
	}

	
	/**
	 * 时间格式
	 */
	
	public static long getUTCTime() {
		// Epoch milliseconds do not depend on time zone, so this equals
		// System.currentTimeMillis().
		Calendar calendar = Calendar.getInstance(TimeZone.getTimeZone("UTC"));
		return calendar.getTimeInMillis();
	}
	
	public static SimpleDateFormat dateFormat = new SimpleDateFormat(
			"yyyy-MM-dd HH:mm:ss", Locale.SIMPLIFIED_CHINESE);

	public static String getDateFormat() {
		return dateFormat.format(new Date());
	}

	public static Date getDateFromDateString(String dateStr) {
		Date date = null;
		try {
			// Returns null when the string does not match yyyy-MM-dd HH:mm:ss.
			date = dateFormat.parse(dateStr);
		} catch (ParseException e) {
		}
		return date;
	}

	public static RuleBean getRuleByNowTime() {
		RuleBean ruleBean = new RuleBean();
		// A current mode must already be saved (ChargeModeTools.initialize or findAll does this),
		// since its getters are called directly.
		ChargeMode chargeMode = ChargeModeTools.getCurrentMode();
		
		ruleBean.float_price = 0.0;
		ruleBean.overstep_mileage = chargeMode.getOverstep_mileage().intValue();
		ruleBean.overstep_mileage_price = chargeMode.getOverstep_mileage_price();
		ruleBean.initiate_time = chargeMode.getInitiate_time().intValue();
		ruleBean.overstep_time = chargeMode.getOverstep_time().intValue();
		ruleBean.overstep_time_price = chargeMode.getOverstep_time_price();
		ruleBean.return_fee_mileage = chargeMode.getReturn_fee_mileage().intValue();
		ruleBean.return_fee_overstep_mileage = chargeMode.getReturn_fee_overstep_mileage().intValue();
		ruleBean.return_fee_overstep_price = chargeMode.getReturn_fee_overstep_price();
		// 查找当前时间所在的时段，跨天的时段顺延一天
        TimeSolt findValue = null;
        for (int i = 0; i < chargeMode.getTimeSoltArray().size(); i++) {
        	// Now is re-read for each slot, and begin and end are today's date at the slot's clock
        	// times.
        	long nowSecond = System.currentTimeMillis();
        	TimeSolt value = chargeMode.getTimeSoltArray().get(i);
            long begin = getSecondsFormatByStrings(value.getStart_time());
            long end = getSecondsFormatByStrings(value.getEnd_time());

            Log.e("date", "current:" + new Date(nowSecond) + "begin:" + new Date(begin) + "---end:" + new Date(end));
            // A slot ending before it starts crosses midnight, so its end moves to tomorrow:
            // 22:00–06:00 becomes today 22:00 to tomorrow 06:00.
            if(end < begin){
            	end += 86400000;
            }
            // If now is before both bounds, it is shifted a day ahead. At 02:00 against the
            // overnight slot above this gives tomorrow 02:00, inside it. For a same-day slot
            // 07:00–09:00, the shift lands past its end, so it stays unmatched.
            if (nowSecond < begin && nowSecond < end) {
				nowSecond += 86400000;
			}
            // Both bounds are inclusive, and the first matching slot in list order wins.
            if (nowSecond >= begin && nowSecond <= end) {
            	findValue = value;  
				break;
			}   
        }
        
        // With no match, the first slot is used; an empty slot list leaves start, end and initial
        // fields at RuleBean defaults.
        if(findValue == null && chargeMode.getTimeSoltArray().size() > 0){
        	findValue = chargeMode.getTimeSoltArray().get(0);
        }
        
		if (findValue != null) {
			ruleBean.start_time = findValue.getStart_time();
			ruleBean.end_time = findValue.getEnd_time();
			ruleBean.initiate_mileage = findValue.getInitiate_mileage().intValue();
			ruleBean.initiate_price = findValue.getInitiate_price();
		}
			
		return ruleBean;
	}
	
	private static long getSecondsFormatByStrings(String timeString) {
		// Joins today's date with an "HH:mm" string, e.g. "22:00" becomes "<today> 22:00:00",
		// parsed in the default time zone.
		String t = formatTimeWithFormat("yyyy-MM-dd");
		String full = String.format("%s %s:00", t, timeString);
		Date d =  getTimeFormString(full);
		return d.getTime();
	}
	/**
	 * 时间格式化
	 */
	private static String formatTimeWithFormat(String format) {
		SimpleDateFormat sd = new SimpleDateFormat(format);
		return sd.format(new Date());
	}

	private static Date getTimeFormString(String str) {
		SimpleDateFormat sd = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
		try {
			return sd.parse(str);
		} catch (Exception e) {
		}
		// Unparsable input yields the current time instead of failing.
		return new Date();
	}
	
	public static double getChargeRatio() { 
		// Defaults to 1.0 when unset; a stored value that fails to parse gives 0.
		String stored = getUserPreferencesStore()
				.getString("chargeRatio", "1.0");// 预设值1.0
		double ratio = 0;
		try {
			ratio = Double.parseDouble(stored);
		} catch (Exception e) {
			ratio = 0;
		}
		return ratio;
	}

	public static void setChargeRatio(double charge) {
		getUserPreferencesStore().edit().putString("chargeRatio", charge + "").commit();
	}
}
