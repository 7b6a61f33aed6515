/*
 * Shows one exit button whose tap opens a two-button confirmation dialog tagged "7000", with the
 * activity itself as the dialog's listener. Only a click with that tag at position 1 logs the
 * profile out, stops the socket manager's work and opens the login screen as the sole task, marked
 * as a relogin.
 */
package com.ralnolia.bee.ui.activity;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;

import com.ralnolia.bee.R;
import com.ralnolia.bee.org.listener.OnDialogListener;
import com.ralnolia.bee.org.tools.ProfileTools;
import com.ralnolia.bee.socket.SocketManager;
import com.ralnolia.bee.ui.base.BaseActivity;
import com.ralnolia.bee.ui.base.NavigationActivity;
import com.ralnolia.bee.ui.component.MessageDialog;

public class Exit extends BaseActivity implements OnDialogListener {

	private Button exitButton;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_exit);
		initBanner();
		
		exitButton = (Button) findViewById(R.id.settings_exit);
		exitButton.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				String[] btnText = new String[] { 	
						getString(R.string.button_exit_confirm), 
						getString(R.string.button_cancel)};
				MessageDialog dialog = new MessageDialog(Exit.this, "7000", MessageDialog.STYLE_HORIZONTAL_2_DIFFERENT, null, getString(R.string.dialog_message_exit), btnText);
				dialog.setOnDialogListener(Exit.this);
				dialog.show();
			}
		});
	}

	@Override
	protected void initView() {
	}

	@Override
	protected void initData() {
	}

	@Override
	public void onDialogClick(String tag, int position, String value) {
		if (tag.equals("7000")) {
			// Position 1 goes with the exit-confirm text, listed first in btnText, just as History
			// treats position 2 as its second-listed confirm; any other position changes nothing.
			if(position == 1){
				ProfileTools.getInstance().logout();
				SocketManager.getSocketManager(this).stopWork();
				Intent intent = getIntent(NavigationActivity.SCREEN_LOGIN);
				intent.putExtra("relogin", "true");
				// Clearing the task while starting a new one drops every activity below login, so
				// Back cannot return to screens of the logged-out session.
				intent.setFlags(
						Intent.FLAG_ACTIVITY_CLEAR_TASK
						| Intent.FLAG_ACTIVITY_NEW_TASK);
				setScreen(intent, true);
			}
		}
	}
}
