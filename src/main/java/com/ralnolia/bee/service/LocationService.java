/*
 * Runs Baidu location polling as a foreground service, but only when started with
 * Constant.ACTION_START_LOCSERVICE; any other start stops the service. Each fix within the
 * accepted coordinate range is cached and sent through Utils.notifyMessage. Fixes whose speed is
 * also in range go out under a second code and are sent to SocketManager as GPS data. location()
 * tears down any previous client before building a new one, so repeated start commands leave a
 * single client, which onDestroy releases.
 */
package com.ralnolia.bee.service;

import android.annotation.SuppressLint;
import android.app.Notification;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.app.Service;
import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.os.Build;
import android.os.IBinder;

import com.baidu.location.BDAbstractLocationListener;
import com.baidu.location.BDLocation;
import com.baidu.location.LocationClient;
import com.baidu.location.LocationClientOption;
import com.ralnolia.bee.R;
import com.ralnolia.bee.socket.SocketManager;
import com.ralnolia.bee.ui.activity.Home;
import com.ralnolia.bee.util.Cache;
import com.ralnolia.bee.util.CodeUtil.CmdCode.NotifyMsgCode;
import com.ralnolia.bee.util.Constant;
import com.ralnolia.bee.util.IndentTools;
import com.ralnolia.bee.util.LogUtil;
import com.ralnolia.bee.util.Utils;

public class LocationService extends Service {

	private static final String TAG = LocationService.class.getSimpleName();

	private LocationClient mLocationClient;
	private LocListener mLocListener;
	private NotificationManager mNotificationManager;

	@Override
	public void onCreate() {
		super.onCreate();
		mNotificationManager = (NotificationManager) getSystemService(
				Context.NOTIFICATION_SERVICE);
	}

	@SuppressLint("NewApi")
	private void initNotification() {
		// The channel ID and notification ID 101 differ from IndentServiceMain's, so the two
		// services' notifications are kept apart.
		final String CHANNEL_ONE_ID = "com.mybeegou.bee.location_v2";
		final String CHANNEL_ONE_NAME = "LocationService";
		if (android.os.Build.VERSION.SDK_INT >= Build.VERSION_CODES.O)
		{
			NotificationChannel notificationChannel = new NotificationChannel(CHANNEL_ONE_ID,
					CHANNEL_ONE_NAME, NotificationManager.IMPORTANCE_LOW);
			notificationChannel.enableLights(true);
			notificationChannel.setLightColor(Color.RED);
			notificationChannel.setShowBadge(true);
			notificationChannel.setLockscreenVisibility(Notification.VISIBILITY_PUBLIC);
			notificationChannel.setSound(null, null);
			NotificationManager manager = (NotificationManager) getSystemService(
					NOTIFICATION_SERVICE);
			manager.createNotificationChannel(notificationChannel);
		}

		Notification.Builder builder = new Notification.Builder(this);
		// 点击通知跳转界面
		PendingIntent contentIntent = PendingIntent.getActivity(this, 0,
				new Intent(LocationService.this, Home.class), 0);
		builder.setContentIntent(contentIntent); // 设置跳转PendingIntent
		builder.setSmallIcon(R.mipmap.ic_launcher);  // 小图标
		builder.setTicker("定位服务开启中！");  // 滚动文字提示
		builder.setContentTitle("蜜蜂出行");  // 设置标题
		builder.setContentText("定位服务开启中！");  // 设置文本内容
		if (android.os.Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
			builder.setChannelId(CHANNEL_ONE_ID);
		}
		final Notification notification = builder.getNotification();
		// Called on every start before the intent is checked, so even a start that ends in
		// stopSelf enters the foreground first.
		startForeground(101, notification);
	}

	@Override
	public int onStartCommand(Intent intent, int flags, int startId) {
		super.onStartCommand(intent, flags, startId);
		initNotification();
		/*
		 * 1、判断Intent是否为空；
		 * 2、判断是否为用户手动启动，否则视为系统自动启动的服务并停止；
		 */
		if (intent != null && Constant.ACTION_START_LOCSERVICE.equals(intent.getAction())){
			LogUtil.d(TAG, "user start locservice.");
			location();
		}else{
			LogUtil.d(TAG, "system auto start locservice.");
			this.stopSelf();
		}
		// START_NOT_STICKY keeps the system from recreating the service after it is killed.
		return Service.START_NOT_STICKY;
	}

	void initLoc() {
		mLocationClient = new LocationClient(getApplicationContext());
		mLocListener = new LocListener();
		mLocationClient.registerLocationListener(mLocListener);
		LocationClientOption option = new LocationClientOption();

		option.setIsNeedAddress(true);
		option.setLocationMode(LocationClientOption.LocationMode.Hight_Accuracy);
		option.setIsNeedLocationDescribe(true);
		option.setProdName(this.getPackageName());
		option.setOpenGps(true);
		// bd09ll is Baidu's latitude/longitude coordinate system, so cached coordinates are in
		// that system.
		option.setCoorType("bd09ll"); // 设置坐标类型
		// Asks for a new fix every 2000 ms, so onReceiveLocation fires repeatedly until stopLoc.
		option.setScanSpan(2000);// 周期性请求

		mLocationClient.setLocOption(option);
	}

	private void location() {
		// Releases any client from an earlier start so the new one does not run alongside it.
		stopLoc();
		initLoc();
		mLocationClient.start();
		// Asks for a fix right away instead of waiting for the first periodic one.
		mLocationClient.requestLocation();
	}

	@Override
	public IBinder onBind(Intent intent) {
		return null;
	}

	@Override
	public void onDestroy() {
		LogUtil.d(TAG, "LocService onDestroy()....");
		stopLoc();
		System.gc();
		stopForeground(true);
		super.onDestroy();
	}

	@Override
	public void onTaskRemoved(Intent rootIntent) {
		stopForeground(true);
		mNotificationManager.cancel(101);
		super.onTaskRemoved(rootIntent);
	}

	class LocListener extends BDAbstractLocationListener {

		@Override
		public void onReceiveLocation(BDLocation location) {
			if (location == null) {
				LogUtil.e(TAG, "location.latitude is null");
				return;
			}
			// Fixes that fail the coordinate check are dropped without caching or notifying.
			if (isValidCoordinate(location)) {
				Cache.getCache().setLocation(location);
				// Each notification gets its own BDLocation built from the fix.
				Utils.notifyMessage(NotifyMsgCode.NOTIFY_CODE_LOCATION,
						new BDLocation(location));
				if (isValidDistance(location)) {
					Utils.notifyMessage(NotifyMsgCode.NOTIFY_CODE_LOCATION_METER,
							new BDLocation(location));
                    SocketManager.getSocketManager(LocationService.this).sendGPS(
                            location.getLatitude(),
                            location.getLongitude(),
                            !IndentTools.getInstance(LocationService.this).isFinish());

				}
			}
		}
	}

	/**
	 * Both bounds are exclusive: a speed of 2 or 150 fails, while 2.5 or 149 passes.
	 */
	private boolean isValidDistance(BDLocation location) {
		int MAXSPEED = 150;
		int MINSPEED = 2;
		return location.getSpeed() > MINSPEED
				&& location.getSpeed() < MAXSPEED;
	}

	/**
	 * Accepts longitude 0 to 180 and latitude 0 to 90 inclusive, so any negative value, such as
	 * longitude -73, is rejected.
	 */
	private boolean isValidCoordinate(BDLocation loc) {
		double longitude = loc.getLongitude();
		if (0 > longitude || 180 < longitude) {
			return false;
		}
		double latitude = loc.getLatitude();
		if (0 > latitude || 90 < latitude) {
			return false;
		}
		// Double.MIN_VALUE is the smallest positive double, which the range checks above let
		// through, so it is rejected here.
		if (Double.MIN_VALUE == longitude || Double.MIN_VALUE == latitude) {
			return false;
		}
		return true;
	}

	/**
	 * Clears mLocationClient after stopping it, so a second call does nothing.
	 */
	private void stopLoc() {
		if (mLocationClient != null) {
			mLocationClient.unRegisterLocationListener(mLocListener);
			mLocationClient.stop();
			mLocationClient = null;
		}
	}
}
