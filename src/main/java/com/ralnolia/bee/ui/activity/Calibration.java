/*
 * Debug screen that prints each location fix it is notified of. handleNotifyMessage takes a
 * BDLocation from a NOTIFY_CODE_LOCATION message and rewrites debugTx with coordinates, distance,
 * time, radius, speed, type and address, plus extra fields chosen by fix type.
 */
package com.ralnolia.bee.ui.activity;

import android.os.Message;
import android.widget.TextView;

import com.baidu.location.BDLocation;
import com.ralnolia.bee.R;
import com.ralnolia.bee.ui.base.BaseActivity;
import com.ralnolia.bee.util.CodeUtil.CmdCode.NotifyMsgCode;

public class Calibration extends BaseActivity {
	private TextView debugTx;
	/**
	 * Printed with three decimals, so 0 shows as "0.000".
	 */
	private double distance = 0;
	
	@Override
	protected void initView() {
		setContentView(R.layout.calibration);
		debugTx = (TextView) findViewById(R.id.calibration_debug_tx);
		// Placeholder text that stays until the first non-null fix arrives.
		debugTx.setText("定位中...");
	}

	@Override
	protected void initData() {
		
	}

	@Override
	protected void onDestroy() {
		
		super.onDestroy();
	}
	
	@Override
	public boolean handleNotifyMessage(Message message) {
		switch(message.what) {
		case NotifyMsgCode.NOTIFY_CODE_LOCATION:
			BDLocation location = (BDLocation) message.obj;
			if(location != null) {
				StringBuilder sb = new StringBuilder();

				sb.append("Latitude = " + location.getLatitude()
				+ "\n");
				sb.append("Longtitude = " + location.getLongitude()
				+ "\n");
				sb.append("Distance  = " + String.format("%.3f", distance) + "\n");

				sb.append("Time : ");
				sb.append(location.getTime());

				sb.append("\nRadius : ");
				sb.append(location.getRadius());
				sb.append("\nBaidu speed : ");
				sb.append(location.getSpeed());
				// Satellite count, altitude and direction are added only for GPS fixes.
				// Carrier info is added only for network fixes (161).
				if (location.getLocType() == BDLocation.TypeGpsLocation) {
					sb.append("\nSatellite : ");
					sb.append(location.getSatelliteNumber());
					sb.append("\nHeight : ");
					sb.append(location.getAltitude());
					sb.append("\nDirection : ");
					sb.append(location.getDirection());
					sb.append("\nDescribe : ");
					sb.append("gps定位成功");
				} else if (location.getLocType() == 161) {
					sb.append("\noperationers : ");
					sb.append(location.getOperators());
					sb.append("\ndescribe : ");
					sb.append("网络定位成功");
				}
				sb.append("\nLocation type : ");
				sb.append(location.getLocType());
				sb.append("\nAddr : ");
				sb.append(location.getAddrStr());
				sb.append("\nLocation Describe : ");
				sb.append(location.getLocationDescribe());
				// The whole text is replaced on each fix, so only the latest fix is shown.
				debugTx.setText(sb.toString());
			}
			break;
		}
		return false;
	}
}
