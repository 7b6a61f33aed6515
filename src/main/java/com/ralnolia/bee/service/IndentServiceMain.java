/*
 * Keeps the IndentTools session running as a foreground service. onCreate starts the shared
 * IndentTools instance, starts MediaPlayerHelper playback and registers a screen-off receiver;
 * when AdjustDistanceTools.useBluetooth() is true it also takes audio focus and media-button
 * events. onStartCommand posts the ongoing notification and sends a start broadcast, and onDestroy
 * undoes the onCreate steps. Other code reaches the running service through getInstance, which
 * returns null before onCreate and after onDestroy.
 */
package com.ralnolia.bee.service;

import android.annotation.SuppressLint;
import android.app.Notification;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.app.Service;
import android.content.BroadcastReceiver;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.Color;
import android.media.AudioManager;
import android.os.Build;
import android.os.IBinder;
import android.support.annotation.Nullable;

import com.ralnolia.bee.R;
import com.ralnolia.bee.org.tools.AdjustDistanceTools;
import com.ralnolia.bee.org.tools.Globals;
import com.ralnolia.bee.receiver.MediaIntentReceiver;
import com.ralnolia.bee.ui.activity.DidiWorkingActivity;
import com.ralnolia.bee.ui.activity.Indent;
import com.ralnolia.bee.util.IndentTools;
import com.ralnolia.bee.util.LogUtil;
import com.ralnolia.bee.util.MediaPlayerHelper;

import java.text.SimpleDateFormat;
import java.util.Date;

public class IndentServiceMain extends Service {

	public IndentTools indent;
	private boolean isCloseIndent;
	/**
	 * Set at the end of the session setup in onCreate and cleared in onDestroy, so a non-null
	 * value means the session has been started and not yet closed.
	 */
	private static IndentServiceMain instance = null;
	private static Thread mThread;
	/**
	 * The same ID is passed to startForeground and to cancel in onTaskRemoved; changing one
	 * without the other leaves the notification behind.
	 */
	private static final int GRAY_SERVICE_ID = 10001;
	private NotificationManager mNotificationManager;
	private MediaPlayerHelper mHelper;
	AudioManager mAudioManager;
    ComponentName mComponentName;
	MyOnAudioFocusChangeListener mOnAudioFocusChangeListener;

	public static IndentServiceMain getInstance() {
		return instance;
	}

	@Nullable
	@Override
	public IBinder onBind(Intent intent) {
		return null;
	}

	@Override
	public void onCreate() {
		indent = IndentTools.getInstance(getApplicationContext());
		indent.startIndent();
		instance = this;

		// The receiver's onReceive dereferences indent, so it is registered only after indent is
		// assigned above; onDestroy unregisters it.
		registerScreenActionReceiver();
		mHelper = new MediaPlayerHelper(this);
		mHelper.play();
		// onDestroy repeats this check to decide whether to unregister, so both calls rely on
		// useBluetooth() giving the same answer.
		if (AdjustDistanceTools.useBluetooth()) {
			registerMediaIntentReceiver();
		}

		mNotificationManager = (NotificationManager) getSystemService(
				Context.NOTIFICATION_SERVICE);

		super.onCreate();
	}

	@SuppressLint("NewApi")
	@Override
	public int onStartCommand(Intent intent, int flags, int startId) {
		final String CHANNEL_ONE_ID = "com.mybeegou.bee_v2";
		final String CHANNEL_ONE_NAME = "IndentService";
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O)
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
		PendingIntent contentIndent = PendingIntent.getActivity(this, 0,
				new Intent(this, Globals.getSkinMode().equals("DIDI") ? DidiWorkingActivity.class : Indent.class), 0);
		builder.setContentIntent(contentIndent); // 设置跳转PendingIntent
		builder.setSmallIcon(R.mipmap.ic_launcher);  // 小图标
		builder.setTicker("订单开启中！");  // 滚动文字提示
		builder.setContentTitle("蜜蜂出行");  // 设置标题
		builder.setContentText("订单开启中！");  // 设置文本内容
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
			builder.setChannelId(CHANNEL_ONE_ID);
		}
		// getNotification is the older name for Notification.Builder.build and returns the same
		// built notification.
		final Notification notification = builder.getNotification();
		startForeground(GRAY_SERVICE_ID, notification);

		// Lets other components know the service has reached the foreground and the session is
		// running.
		Intent started = new Intent("indent_service_receiver_started");
		sendBroadcast(started);

		// START_STICKY asks the system to recreate the service after it is killed; the recreated
		// call may carry a null intent, which this method never reads.
		return START_STICKY;
	}
	@Override
	public void onDestroy() {
		super.onDestroy();

		indent.closeIndent();
		indent = null;
		instance = null;
		stopForeground(true);
		mHelper.stop();
		// Exceptions are swallowed so teardown cannot crash; if unregisterReceiver throws, the
		// media-button unregister below is skipped.
		try {
			unregisterReceiver(receiver);
			if (AdjustDistanceTools.useBluetooth()) {
				unregisterMediaIntentReceiver();
			}
		} catch (Exception e) {
		}
	}

	@Override
	public void onTaskRemoved(Intent rootIntent) {
		stopForeground(true);
		// Removes the foreground notification when the user swipes the app's task away.
		mNotificationManager.cancel(GRAY_SERVICE_ID);
		super.onTaskRemoved(rootIntent);
	}

	public static String getTimeStr() {
		// Day of month, then hours, minutes and seconds with no separator, in the default time
		// zone; the 5th at 14:30:07 gives "05-143007".
		SimpleDateFormat sdf = new SimpleDateFormat("dd-HHmmss");
		Date date = new Date();
		return sdf.format(date);
	}

	public void setCloseIndent(boolean b) {
		isCloseIndent = b;
	}

	/**
	 * Fills mAudioManager and mComponentName, which unregisterMediaIntentReceiver needs before it
	 * does anything.
	 */
	private void registerMediaIntentReceiver() {
		mAudioManager = (AudioManager)getSystemService(Context.AUDIO_SERVICE);
		//创建 ComponentName 用于绑定 MediaIntentReceiver 接收无线线控操作
		mComponentName = new ComponentName(this, MediaIntentReceiver.class);
		//创建 OnAudioFocusChangeListener ，用于获取焦点和失去焦点的回调

		mOnAudioFocusChangeListener = new MyOnAudioFocusChangeListener();

		// Request audio focus for playback (音频焦点请求)
		mAudioManager.requestAudioFocus(mOnAudioFocusChangeListener,
				// Use the music stream.
				AudioManager.STREAM_MUSIC,
				// Request permanent focus.
				AudioManager.AUDIOFOCUS_GAIN);

		//注册无线线控绑定 MediaButtonEventReceiver
		mAudioManager.registerMediaButtonEventReceiver(mComponentName);
	}

	/**
	 * Each focus change is only logged; playback is not changed here.
	 */
	class MyOnAudioFocusChangeListener implements AudioManager.OnAudioFocusChangeListener {
		public void onAudioFocusChange(int focusChange) {

			switch (focusChange) {

				case AudioManager.AUDIOFOCUS_GAIN:
					LogUtil.d("IndentServiceMain","重新获得焦点,  可做恢复播放，恢复后台音量的操作");
					break;

				case AudioManager.AUDIOFOCUS_LOSS:
					LogUtil.d("IndentServiceMain","永久丢失焦点除非重新主动获取，这种情况是被其他播放器抢去了焦点，为避免与其他播放器混音，可将音乐暂停");
					break;

				case AudioManager.AUDIOFOCUS_LOSS_TRANSIENT:
					LogUtil.d("IndentServiceMain","暂时丢失焦点，这种情况是被其他应用申请了短暂的焦点，可压低后台音量");
					break;

				case AudioManager.AUDIOFOCUS_LOSS_TRANSIENT_CAN_DUCK:
					LogUtil.d("IndentServiceMain","短暂丢失焦点，这种情况是被其他应用申请了短暂的焦点希望其他声音能压低音量（或者关闭声音）凸显这个声音（比如短信提示音）");
					break;
			}
		}
	}

	private void unregisterMediaIntentReceiver() {
		// Runs only when both fields were set by registerMediaIntentReceiver, so a service that
		// never registered skips both calls.
		if (!(mAudioManager == null | mComponentName == null)) {
			mAudioManager.abandonAudioFocus(mOnAudioFocusChangeListener);
			mAudioManager.unregisterMediaButtonEventReceiver(mComponentName);
		}
	}

	private final BroadcastReceiver receiver = new BroadcastReceiver() {

			@Override
			public void onReceive(Context context, Intent intent) {
				LogUtil.d("IndentServiceMain", "onReceive ACTION_SCREEN_OFF ");
				indent.setScreenoffcount();
			}

	};

	private void registerScreenActionReceiver(){
		IntentFilter filter = new IntentFilter();
		// Screen-off can only reach a receiver registered at runtime like this one, not one
		// declared in the manifest.
		filter.addAction(Intent.ACTION_SCREEN_OFF);
		this.registerReceiver(receiver, filter);

	}
}
