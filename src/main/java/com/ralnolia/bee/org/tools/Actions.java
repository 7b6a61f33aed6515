/*
 * Runs command URLs in order on a background thread, one JSONConnection call each, filling a
 * shared result table. Status "0" posts a copy of the results to the activity's onHandleEvent on
 * the UI thread, and "25" ends the run. Any other status shows a dialog on the UI thread while the
 * worker polls until onDialogClick releases it, and the answer either cancels or retries.
 * onPostExecute then reports the final status under actionCode.
 */
package com.ralnolia.bee.org.tools;

import android.os.AsyncTask;

import com.ralnolia.bee.R;
import com.ralnolia.bee.org.listener.OnDialogListener;
import com.ralnolia.bee.org.urlconnection.JSONConnection;
import com.ralnolia.bee.ui.base.NavigationActivity;
import com.ralnolia.bee.ui.component.MessageDialog;

import java.util.Hashtable;

/**
 * 处理网络请求(URLConnection)
 */
public class Actions extends AsyncTask<String[], Integer, String> implements
		OnDialogListener {

	/**
	 * May be null: results and dialogs are then skipped, and any status other than 0 or 25 ends
	 * the run at once.
	 */
	public NavigationActivity activity;

	public String actionCode;

	/**
	 * Sent with every command and echoed to handlers under KEY_PARAMETERS.
	 */
	private Hashtable<String, String> parameters;

	private Hashtable<String, Object> values = new Hashtable<String, Object>();

	/**
	 * Set on the UI thread and read by the polling worker, hence volatile; 1 cancels, 2 retries,
	 * and any other value moves on to the next command.
	 */
	private volatile int select;
	private volatile boolean breakRequest;

	public Actions(NavigationActivity activity) {
		this.activity = activity;
	}

	@Override
	protected String doInBackground(String[]... params) {
		String status = "-2";
		if (params != null) {
			int i = 0;
			// Only the first array is read; i may step back for a retry.
			for (; i < params[0].length; i++) {
				values.clear();
				JSONConnection.executeJSONConnection(activity, params[0][i],
						parameters, values);

				status = (String) values.get("KEY_STATUS");
				if (status.equals("0")) {
					// publish returns 0, so i moves only with the loop.
					i += publish(i);
					if (parameters != null)
						values.put("KEY_PARAMETERS", parameters);
					if (activity != null) {
						final String mycommand = params[0][i];
						// the next command refills values, so the handler gets its own copy
						final Hashtable<String, Object> myvalues = new Hashtable<String, Object>(values);
						activity.runOnUiThread(new Runnable() {
							@Override
							public void run() {
								activity.onHandleEvent(mycommand, myvalues);
							}
						});
					}
				} else if (status.equals("25")) {
					return status;// 针对控制器返回值是25时的处理
				} else {
					try {
						if (activity == null) // 检查如果调用的控制器出现异常且没有要调用的控制器视图时，直接返回status
							return status;
						String status_auth = (String) values.get("KEY_STATUS"); // 取得控制器的status
						// 首页返回status=17时不弹出错误提示
						if (!((activity.getClass().getName().indexOf("Home") >= 0) && "17"
								.equals(status_auth))) {
							breakRequest = true;
							activity.runOnUiThread(new Runnable() {
								@Override
								public void run() {
									showDialog(
											(String) values.get("KEY_STATUS"),
											(String) values
													.get("KEY_ERROR_MESSAGE"));
								}
							});
						}
						// 等待对话框按钮点击
						while (breakRequest) {
							// Released by onDialogClick, or at once when the activity is
							// finishing.
							Thread.sleep(200);
						}
						if (select == 1) {
							// On cancel, statuses 21 and 26 also start screen 13 with update=true
							// before the run ends.
							if (status.equals("21") || status.equals("26")) {// 当前版本过低
								if (activity == null)
									return status;
								activity.runOnUiThread(new Runnable() {
									@Override
									public void run() {
										Hashtable<String, String> param = new Hashtable<String, String>();
										param.put("update", "true");

										activity.startScreenWithClean(
												13,
												param);
									}
								});
							}
							return status;// 取消
						} else {
							// 重试当前请求
							if (select == 2) {
								// The loop's i++ then lands on the same index, so a failure at
								// index 1 answered with retry reruns index 1.
								i--;
							}
						}
					} catch (Exception e) {
						return status;
					}

				}
			}
			// Reached only if no command ended the run early.
			status = "0";
		}
		return status;
	}

	@Override
	protected void onPostExecute(String status) {
		// Runs on the UI thread; values is replaced by the final status alone, then set to null
		// after delivery.
		if (activity != null)
			activity.closeProcessBar();
		values.clear();
		values.put("KEY_STATUS", status);
		if (activity != null)
			activity.onHandleEvent(actionCode, values);
		values.clear();
		values = null;
	}

	public void start() {

	}

	public void start(Hashtable<String, String> parameters) {
		this.parameters = parameters;
		this.start();
	}

	public int publish(int index) {
		publishProgress(index);
		return 0;
	}

	@Override
	public void onDialogClick(String code, int buttonID, String extra) {
		if (code.equals("10000000")) {// 服务器错误
			if (buttonID == 1) {
				select = 1;
			} else if (buttonID == 2) {
				select = 2;
			}
		}
		breakRequest = false;
	}

	private void showDialog(String status, String errorMessage) {
		if (activity.isFinishing() == true) {
			// no dialog to answer: cancel, so the waiting request ends
			select = 1;
			breakRequest = false;
			return;
		}
		// Statuses 100, 101, 10, 11 and 17 show the server's message with one close button.
		if (status.equals("100") || status.equals("101")) {
			String[] buttons = { activity.getString(R.string.button_close) };
			MessageDialog dialog = new MessageDialog(activity,
					"10000000",
					MessageDialog.STYLE_VERTICAL_1, null, errorMessage, buttons);
			dialog.setOnDialogListener(this);
			dialog.show();
		} else if (status.equals("10") || status.equals("11")
				|| status.equals("17")) {
			String[] buttonTexts = { activity
					.getString(R.string.button_close) };
			MessageDialog alert = new MessageDialog(activity,
					"10000000",
					MessageDialog.STYLE_VERTICAL_1, null, errorMessage,
					buttonTexts);
			alert.setOnDialogListener(this);
			alert.show();
		} else if (status.equals("21") || status.equals("26")) {// 当前版本过低
																// 必须更新
			String[] buttonTexts = { activity
					.getString(R.string.button_try_update) };
			MessageDialog alert = new MessageDialog(activity,
					"10000000",
					MessageDialog.STYLE_VERTICAL_1, null, errorMessage,
					buttonTexts);
			alert.setOnDialogListener(this);
			alert.show();
		} else if (status.equals("24")) {// GPS调取失败
			// Status 24 and any unlisted status show a fixed message instead of errorMessage, with
			// close and try-again buttons.
			String[] buttonTexts = {
					activity.getString(R.string.button_close),
					activity.getString(R.string.button_try_again) };
			MessageDialog alert = new MessageDialog(activity,
					"10000000",
					MessageDialog.STYLE_HORIZONTAL_2_DIFFERENT, null, activity
							.getString(R.string.dialog_message_gps_failed),
					buttonTexts);
			alert.setOnDialogListener(this);
			alert.show();
		} else {// 其它错误
			String[] buttonTexts = {
					activity.getString(R.string.button_close),
					activity.getString(R.string.button_try_again) };
			MessageDialog alert = new MessageDialog(activity,
					"10000000",
					MessageDialog.STYLE_HORIZONTAL_2_DIFFERENT, null, activity
							.getString(R.string.dialog_message_request_failed),
					buttonTexts);
			alert.setOnDialogListener(this);
			alert.show();
		}
	}
}
