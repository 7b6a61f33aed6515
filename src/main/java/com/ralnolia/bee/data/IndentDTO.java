package com.ralnolia.bee.data;

import android.content.Context;

import com.ralnolia.bee.org.tools.SQLBase;

/**
 * The running order, saved every few seconds so it survives a crash. Columns in the order of
 * IndentTools.saveIndent; rows are found by start_time.
 */
public class IndentDTO extends SQLBase {

	public IndentDTO(Context context) {
		super(context);
		this.TABLE_NAME = "MyIndent";

		this.TABLE_KEY = new String[]{
				"initiate_price", "float_price", "initiate_mileage", "overstep_mileage", "overstep_mileage_price",
				"initiate_time", "overstep_time", "overstep_time_price",
				"total_mileage", "is_driving", "is_waiting", "second", "minute", "hour",
				"start_lat", "start_lon", "last_lat", "last_lon",
				"start_time", "end_time",
				"adjust_price", "total_price", "mileage_display", "formatted_time", "track",
				"add_miles", "add_minutes", "gps_log",
				"back_count", "screen_off_count", "crash_count", "navi_count",
				"charge_ratio", "is_pay", "return_fee_mileage", "return_fee_overstep_mileage", "return_fee_overstep_price"
		};

		this.TABLE_MODIFY = new String[TABLE_KEY.length];
		for (int i = 0; i < TABLE_MODIFY.length; i++) {
			TABLE_MODIFY[i] = MODIFY_TEXT;
		}

		onCreate(getWritableDatabase());
	}
}
