package com.ralnolia.bee.receiver;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.view.KeyEvent;

import com.ralnolia.bee.util.CodeUtil.CmdCode.NotifyMsgCode;
import com.ralnolia.bee.util.Utils;

/**
 * Headset media buttons: each key press goes to the order screen as a notify message.
 */
public class MediaIntentReceiver extends BroadcastReceiver {

	@Override
	public void onReceive(Context context, Intent intent) {
		if (!Intent.ACTION_MEDIA_BUTTON.equals(intent.getAction())) {
			return;
		}
		KeyEvent event = intent.getParcelableExtra(Intent.EXTRA_KEY_EVENT);
		if (event != null && event.getAction() == KeyEvent.ACTION_DOWN) {
			Utils.notifyMessage(NotifyMsgCode.NOTIFY_CODE_BLUETOOTH_HEADSET, event);
		}
	}
}
