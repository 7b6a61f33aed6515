/*
 * Shows the signed-in user's profile page (avatar, nickname, account, balance, gift-use count,
 * insurance period, membership state and usage statistics), read from the ProfileTools singleton
 * and refreshed from server APIs. onCreate binds every view, fills it from the cached login data
 * and asks StatisticsApi for the statistics. onResume repaints the fields that can change, checks
 * MessageCenterApi for unread messages and queries UserInfoApi, repainting again when that call
 * returns. onClick routes each row to a screen through setScreen or opens a dialog; the avatar
 * dialog comes back through onDialogClick to ImagePicker, whose crop result reaches
 * changeThumbnail for display and upload. The camera and gallery flows finish only because
 * onRequestPermissionsResult and onActivityResult pass their results to the same ImagePicker.
 */
package com.ralnolia.bee.ui.activity;

import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.os.Message;
import android.support.annotation.NonNull;
import android.text.TextUtils;
import android.view.View;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.facebook.drawee.generic.RoundingParams;
import com.facebook.drawee.view.SimpleDraweeView;
import com.linchaolong.android.imagepicker.ImagePicker;
import com.linchaolong.android.imagepicker.cropper.CropImage;
import com.linchaolong.android.imagepicker.cropper.CropImageView;
import com.ralnolia.bee.R;
import com.ralnolia.bee.api.AuthApi;
import com.ralnolia.bee.api.BeeApiCallBack;
import com.ralnolia.bee.api.CleanStatApi;
import com.ralnolia.bee.api.MessageCenterApi;
import com.ralnolia.bee.api.StatisticsApi;
import com.ralnolia.bee.api.UploadImageApi;
import com.ralnolia.bee.api.UserInfoApi;
import com.ralnolia.bee.entry.MessageBean;
import com.ralnolia.bee.entry.StatisticsBean;
import com.ralnolia.bee.org.listener.OnDialogListener;
import com.ralnolia.bee.org.tools.PhotoTools;
import com.ralnolia.bee.org.tools.ProfileTools;
import com.ralnolia.bee.ui.base.BaseActivity;
import com.ralnolia.bee.ui.base.NavigationActivity;
import com.ralnolia.bee.ui.component.MessageDialog;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Serves as the click listener for every row and button, and as the dialog listener for the avatar
 * dialog; the reset-statistics dialog gets its own anonymous listener instead.
 */
public class Mine extends BaseActivity implements View.OnClickListener,OnDialogListener{

	private SimpleDraweeView thumbnail;
	private TextView nickName;
	private TextView account;
	private TextView serial;
	private TextView balanceTextView;
	private TextView leftTimesTextView;
	private TextView messagePrompt;
	private TextView dayOfTimes;
	private TextView dayOfAmount;
	private TextView monthOfTimes;
	private TextView monthOfAmount;
	private TextView totalOfTimes;
	private TextView totalOfAmount;
	private TextView insuranceTimeValue;
	private LinearLayout changeName;
	private LinearLayout rule;
	private LinearLayout message;
	private LinearLayout buyInsurance;
	private LinearLayout insuranceClaim;
	private LinearLayout vipCharge;
	private LinearLayout calibration;
	private LinearLayout settings;
	private LinearLayout contact;
	private LinearLayout problem;
	private LinearLayout description;
	private LinearLayout sharebarcode;
	private LinearLayout exit;
	private LinearLayout memberLL;
	private LinearLayout authentication;
	private Button closeMemberBt;
	private TextView memberLeftLabel;
	private TextView memberLeftValue;
	private Button changeMobile;
	private LinearLayout buyAgent;
	private LinearLayout agentManager;
	private View agentManagerLine;

	private Button cleanStatBt;

	/**
	 * Measured avatar width from onCreate, passed to the gallery cropper as the requested output
	 * size.
	 */
	private int imageWidth;

	/**
	 * Measured avatar height, paired with imageWidth for the gallery crop size.
	 */
	private int imageHeight;

	private boolean isLoad;


	@Override
	protected void initData() {
		
	}

	/**
	 * Builds the ImagePicker that onDialogClick, onRequestPermissionsResult and onActivityResult
	 * all use, with cropping on so that results arrive through onCropImage.
	 */
	@Override
	protected void initView() {
		imagePicker = new ImagePicker();
		imagePicker.setTitle("设置头像");
		imagePicker.setCropImage(true);
	}
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// The layout has to be set before any findViewById call below, or each lookup returns
		// null.
		setContentView(R.layout.mine);

		initBanner();

		thumbnail = (SimpleDraweeView)this.findViewById(R.id.mine_change_thumbnail);
		thumbnail.setOnClickListener(this);
		// The stored thumbnail is a relative path joined to the server host; it is applied only
		// when non-empty, so an empty path leaves the layout's default image.
		String thumbnailUri = "http://app.host.example" + ProfileTools.getInstance().getLoginBean().thumbnail;
		if(!TextUtils.isEmpty(ProfileTools.getInstance().getLoginBean().thumbnail)) {
			thumbnail.setImageURI(Uri.parse(thumbnailUri));
			thumbnail.getHierarchy().setRoundingParams(RoundingParams.asCircle());
		}

		// The view is not laid out yet in onCreate, so its width and height would still be 0;
		// measuring with UNSPECIFIED gives the size the view asks for instead.
		int w = View.MeasureSpec.makeMeasureSpec(0, View.MeasureSpec.UNSPECIFIED);
		int h = View.MeasureSpec.makeMeasureSpec(0, View.MeasureSpec.UNSPECIFIED);
		thumbnail.measure(w, h);
		imageWidth = thumbnail.getMeasuredWidth();
		imageHeight = thumbnail.getMeasuredHeight();

		changeName = (LinearLayout)this.findViewById(R.id.mine_change_name);
		changeName.setOnClickListener(this);

		nickName 		= (TextView)this.findViewById(R.id.mine_nick_value);
		account  		= (TextView)this.findViewById(R.id.mine_account_value);
		account.setText(ProfileTools.getInstance().getPhoneNumber());

		serial	= (TextView)this.findViewById(R.id.mine_serial_value);
		serial.setText(ProfileTools.getInstance().getSerial());
		balanceTextView = (TextView)this.findViewById(R.id.mine_balance_value);
		leftTimesTextView = (TextView)this.findViewById(R.id.mine_times_value);
		// Balance is shown with two decimals, so 12.5 reads "12.50".
		balanceTextView.setText(String.format("%.2f", ProfileTools.getInstance().getBalance()));
		// A positive gift-use count fills the row; zero or less hides it.
		if(ProfileTools.getInstance().getLoginBean().gift_use_total > 0) {
			leftTimesTextView.setText(String.format(this.getString(R.string.text_single_payment), ProfileTools.getInstance().getLoginBean().gift_use_total));
		} else {
			this.findViewById(R.id.mine_times_ll).setVisibility(View.GONE);
		}

		LinearLayout insuranceTimeLL = (LinearLayout) this.findViewById(R.id.mine_insurance_time_ll);
		// Both this period row and the insurance row further down appear only for year-insurance
		// users.
		insuranceTimeLL.setVisibility(ProfileTools.getInstance().isYearInsurance()?View.VISIBLE:View.GONE);

		insuranceTimeValue = (TextView) findViewById(R.id.mine_insurance_time_value);
		// Formats in the device's default time zone and locale.
		SimpleDateFormat simpleDateFormat = new SimpleDateFormat("yyyy-MM-dd");
		// Both timestamps must be nonzero, in milliseconds; the two yyyy-MM-dd dates are joined by
		// a hyphen, and otherwise a fixed notice about per-order charging is shown.
		if(ProfileTools.getInstance().getInsuranceStartTime() != 0 && ProfileTools.getInstance().getInsuranceEndTime() != 0) {
			String startStr = simpleDateFormat.format(new Date(ProfileTools.getInstance().getInsuranceStartTime()));
			String endStr = simpleDateFormat.format(new Date(ProfileTools.getInstance().getInsuranceEndTime()));

			insuranceTimeValue.setText(startStr+"-"+endStr);
		} else {
			insuranceTimeValue.setText("未开通保险包年服务，按单收费");
		}

		dayOfTimes = (TextView)this.findViewById(R.id.mine_day_of_times);
		dayOfAmount = (TextView)this.findViewById(R.id.mine_day_of_amount);
		monthOfTimes = (TextView)this.findViewById(R.id.mine_month_of_times);
		monthOfAmount = (TextView)this.findViewById(R.id.mine_month_of_amount);
		totalOfTimes = (TextView)this.findViewById(R.id.mine_total_of_times);
		totalOfAmount = (TextView)this.findViewById(R.id.mine_total_of_amount);

		calibration   = (LinearLayout)this.findViewById(R.id.mine_calibration);
		calibration.setOnClickListener(this);

		rule		  = (LinearLayout)this.findViewById(R.id.mine_rule_manager);
		rule.setOnClickListener(this);

		message = (LinearLayout)this.findViewById(R.id.mine_message_manager);
		message.setOnClickListener(this);

		vipCharge     = (LinearLayout)this.findViewById(R.id.mine_vip_charge);
		vipCharge.setOnClickListener(this);

		buyInsurance  = (LinearLayout)this.findViewById(R.id.mine_insurance);
		buyInsurance.setOnClickListener(this);

		this.findViewById(R.id.mine_insurance_ll).setVisibility(ProfileTools.getInstance().isYearInsurance()?View.VISIBLE:View.GONE);

		insuranceClaim = (LinearLayout)this.findViewById(R.id.mine_insurance_claim);
		insuranceClaim.setOnClickListener(this);

		settings	  = (LinearLayout)this.findViewById(R.id.mine_settings_manager);
		settings.setOnClickListener(this);

		contact 	  = (LinearLayout)this.findViewById(R.id.mine_contact_us_manager);
		contact.setOnClickListener(this);

		problem 	  = (LinearLayout)this.findViewById(R.id.mine_problem_manager);
		problem.setOnClickListener(this);

		description   = (LinearLayout)this.findViewById(R.id.mine_explain_manager);
		description.setOnClickListener(this);

		sharebarcode  = (LinearLayout)this.findViewById(R.id.mine_settings_barcode);
		sharebarcode.setOnClickListener(this);

		exit      	  = (LinearLayout)this.findViewById(R.id.mine_exit);
		exit.setOnClickListener(this);

		cleanStatBt = (Button)this.findViewById(R.id.mine_stat_clean_bt);
		cleanStatBt.setOnClickListener(this);

		messagePrompt = (TextView)this.findViewById(R.id.mine_message);
		memberLL = (LinearLayout)this.findViewById(R.id.mine_member_ll);
		// Agents never see the member row, though its click listener is still set.
		if (ProfileTools.getInstance().getLoginBean().is_bee_agent) {
			memberLL.setVisibility(View.GONE);
		}
		memberLL.setOnClickListener(this);
		authentication = (LinearLayout)this.findViewById(R.id.mine_authentication);
		authentication.setOnClickListener(this);
		closeMemberBt = (Button)this.findViewById(R.id.mine_member_close_bt);
		closeMemberBt.setOnClickListener(this);
		memberLeftLabel = (TextView)this.findViewById(R.id.mine_member_left_label);
		memberLeftValue = (TextView)this.findViewById(R.id.mine_member_left_value);

		// VIP label rules: vipLeft above 1000 shows the lifelong text, exactly 0 shows the hour
		// count from vipLeftHour, and any other value fills the day template with vipLeft cast to
		// int (30 gives 30). Non-VIP users lose both avatar badge views.
		if(ProfileTools.getInstance().getLoginBean().isVip) {
			memberLeftLabel.setVisibility(View.VISIBLE);
			memberLeftValue.setVisibility(View.VISIBLE);
			String leftLabel = String.format(this.getString(R.string.text_member_left),
					(int)ProfileTools.getInstance().getLoginBean().vipLeft);
			if(ProfileTools.getInstance().getLoginBean().vipLeft > 1000) {
				leftLabel = this.getString(R.string.text_member_lifelong);
			} else if(ProfileTools.getInstance().getLoginBean().vipLeft == 0){
				leftLabel = String.format(this.getString(R.string.text_member_left_hour),
						ProfileTools.getInstance().getLoginBean().vipLeftHour);
			}
			memberLeftValue.setText(leftLabel);
		} else {
			this.findViewById(R.id.mine_avatar_badge).setVisibility(View.GONE);
			this.findViewById(R.id.mine_avatar_v).setVisibility(View.GONE);
		}

		// Both callbacks below close this progress bar.
		showProcessBar();
		StatisticsApi.getStatistics(new BeeApiCallBack() {
			@Override
			public void onSuccess(int statusCode, String reason, Object object) {
				closeProcessBar();
				// A nonzero status in onSuccess leaves the layout's placeholders and shows no
				// dialog.
				if(statusCode == 0) {
					StatisticsBean stat = (StatisticsBean)object;
					dayOfTimes.setText(stat.day_of_times + " 次");
					// Amounts arrive as strings and pass through format(), so "3.456" shows as
					// "3.46 元".
					dayOfAmount.setText(format(stat.day_of_amount) + " 元");
					monthOfTimes.setText(stat.month_of_times + " 次");
					monthOfAmount.setText(format(stat.month_of_amount) + " 元");
					totalOfTimes.setText(stat.total_of_times + " 次");
					totalOfAmount.setText(format(stat.total_of_amount) + " 元");
				}
			}

			@Override
			public void onFailed(int statusCode, String reason, Object object) {
				closeProcessBar();
				showNetFailDialog(statusCode,reason);
			}
		});
		changeMobile = (Button)this.findViewById(R.id.mine_change_mobile);
		changeMobile.setOnClickListener(this);

		buyAgent = (LinearLayout)this.findViewById(R.id.mine_buy_agent);
		buyAgent.setOnClickListener(this);

		agentManager = (LinearLayout)this.findViewById(R.id.mine_agent_manager);
		agentManager.setOnClickListener(this);

		agentManagerLine = this.findViewById(R.id.mine_agent_manager_liner);

		// Agents get the agent-manager row and its separator line, and the change-mobile button is
		// hidden; non-agents get the reverse.
		if(ProfileTools.getInstance().getLoginBean().is_bee_agent) {
			agentManager.setVisibility(View.VISIBLE);
			agentManagerLine.setVisibility(View.VISIBLE);
			changeMobile.setVisibility(View.GONE);
		} else {
			agentManager.setVisibility(View.GONE);
			agentManagerLine.setVisibility(View.GONE);
			changeMobile.setVisibility(View.VISIBLE);
		}
	}

	@Override
	protected void onResume() {
		super.onResume();
		// Repeats the onCreate balance and gift logic, but also sets the gift row VISIBLE, because
		// the count may have gone from zero to positive since the row was hidden.
		balanceTextView.setText(String.format("%.2f", ProfileTools.getInstance().getBalance()));
		if(ProfileTools.getInstance().getLoginBean().gift_use_total > 0) {
			leftTimesTextView.setText(String.format(this.getString(R.string.text_single_payment), ProfileTools.getInstance().getLoginBean().gift_use_total));
			this.findViewById(R.id.mine_times_ll).setVisibility(View.VISIBLE);
		} else {
			this.findViewById(R.id.mine_times_ll).setVisibility(View.GONE);
		}

		// The nickname is filled only on resume and in the user-info callback, never in onCreate.
		nickName.setText(ProfileTools.getInstance().getLoginBean().nick_name);

		MessageCenterApi.getMessages("", new BeeApiCallBack(){

			@Override
			public void onSuccess(int statusCode, String reason, Object object) {
				if(statusCode == 0) {
					@SuppressWarnings("unchecked")
					List<MessageBean> messages = (List<MessageBean>) object;
					// Any message with isRead equal to 0 shows the unread marker, and the loop
					// stops at the first one; a null or empty list hides it. A failed call or a
					// nonzero status leaves the marker as it was.
					boolean hasUnreadMsg = false;
					if(messages != null && messages.size() > 0) {
						for(MessageBean bean:messages) {
							if(bean.isRead == 0) {
								hasUnreadMsg = true;
								break;
							}
						}
					}
					if(hasUnreadMsg) {
						messagePrompt.setVisibility(View.VISIBLE);
					} else {
						messagePrompt.setVisibility(View.GONE);
					}
				}
			}

			@Override
			public void onFailed(int statusCode, String reason, Object object) {
			}
		});

		// The success callback ignores its status and object and re-reads everything from
		// ProfileTools. It repaints all profile fields, including the VIP badges that onCreate may
		// have hidden, so they can reappear.
		UserInfoApi.query(ProfileTools.getInstance().getPhoneNumber(), new BeeApiCallBack() {
			@Override
			public void onSuccess(int statusCode, String reason, Object object) {
				nickName.setText(ProfileTools.getInstance().getLoginBean().nick_name);
				balanceTextView.setText(String.format("%.2f", ProfileTools.getInstance().getBalance()));
				if (ProfileTools.getInstance().getLoginBean().gift_use_total > 0) {
					leftTimesTextView.setText(String.format(Mine.this.getString(R.string.text_single_payment), ProfileTools.getInstance().getLoginBean().gift_use_total));
					Mine.this.findViewById(R.id.mine_times_ll).setVisibility(View.VISIBLE);
				} else {
					Mine.this.findViewById(R.id.mine_times_ll).setVisibility(View.GONE);
				}
				if (ProfileTools.getInstance().getLoginBean().isVip) {
					memberLeftLabel.setVisibility(View.VISIBLE);
					memberLeftValue.setVisibility(View.VISIBLE);
					String leftLabel = String.format(Mine.this.getString(R.string.text_member_left),
							(int) ProfileTools.getInstance().getLoginBean().vipLeft);
					if (ProfileTools.getInstance().getLoginBean().vipLeft > 1000) {
						leftLabel = Mine.this.getString(R.string.text_member_lifelong);
					} else if (ProfileTools.getInstance().getLoginBean().vipLeft == 0) {
						leftLabel = String.format(Mine.this.getString(R.string.text_member_left_hour), ProfileTools.getInstance().getLoginBean().vipLeftHour);
					}
					memberLeftValue.setText(leftLabel);
					findViewById(R.id.mine_avatar_badge).setVisibility(View.VISIBLE);
					findViewById(R.id.mine_avatar_v).setVisibility(View.VISIBLE);
				} else {
					findViewById(R.id.mine_avatar_badge).setVisibility(View.GONE);
					findViewById(R.id.mine_avatar_v).setVisibility(View.GONE);
				}

				String thumbnailUri = "http://app.host.example" + ProfileTools.getInstance().getLoginBean().thumbnail;
				if (!TextUtils.isEmpty(ProfileTools.getInstance().getLoginBean().thumbnail)) {
					thumbnail.setImageURI(Uri.parse(thumbnailUri));
					thumbnail.getHierarchy().setRoundingParams(RoundingParams.asCircle());
				}
				if (ProfileTools.getInstance().getLoginBean().is_bee_agent) {
					agentManager.setVisibility(View.VISIBLE);
					agentManagerLine.setVisibility(View.VISIBLE);
					changeMobile.setVisibility(View.GONE);
				} else {
					agentManager.setVisibility(View.GONE);
					agentManagerLine.setVisibility(View.GONE);
					changeMobile.setVisibility(View.VISIBLE);
				}
				// Agents also lose the member row and its close button here; nothing in this class
				// makes either visible again, so a row the user closed stays hidden for this
				// activity.
				if (ProfileTools.getInstance().getLoginBean().is_bee_agent) {
					memberLL.setVisibility(View.GONE);
					closeMemberBt.setVisibility(View.GONE);
				}
			}

			@Override
			public void onFailed(int statusCode, String reason, Object object) {

			}
		});
	}
	
	@Override
	public void onClick(View view) {
		// Each view is matched by identity against the fields bound in onCreate; a click on any
		// other view does nothing.
		if(view == thumbnail) {
			String[] items = {this.getString(R.string.button_camera), this.getString(R.string.button_album)};
			// The tag "1000" has to match the check in onDialogClick below, which is how this
			// dialog's buttons reach the camera/album branch.
			MessageDialog pictureDlg = new MessageDialog(this, "1000", true, MessageDialog.STYLE_HORIZONTAL_2,
					null, this.getString(R.string.dialog_message_get_photo), items);
			pictureDlg.setOnDialogListener(this);
			pictureDlg.show();
		} else if(view==changeName) {
			setScreen(NavigationActivity.SCREEN_CHANGE_NAME);
		} else if(view==rule) {
			setScreen(NavigationActivity.SCREEN_RULE);
		} else if(view==message) {
			setScreen(NavigationActivity.SCREEN_MESSAGE);
		} else if(view == settings) {
			setScreen(NavigationActivity.SCREEN_SETTINGS);
		} else if(view == contact) {
			setScreen(NavigationActivity.SCREEN_CONTACT_US);
		} else if(view == problem) {
			Intent intent = this.getIntent(NavigationActivity.SCREEN_WEB_PAGE);
			intent.putExtra("url", "http://app.host.example/phone/faq_v2.html");
			intent.putExtra("title", this.getString(R.string.title_common_problem));
			setScreen(intent);
		} else if(view == description) {
			Intent intent = this.getIntent(NavigationActivity.SCREEN_WEB_PAGE);
			intent.putExtra("url", "http://app.host.example/phone/manual_v2.html");
			intent.putExtra("title", this.getString(R.string.title_description));
			setScreen(intent);
		} else if(view == calibration) {
			setScreen(NavigationActivity.SCREEN_CALIBRATION);
		} else if(view == sharebarcode) {
			setScreen(NavigationActivity.SCREEN_BARCODE);
		} else if(view==exit) {
			setScreen(23);
		} else if(view==memberLL) {
			setScreen(34);
		}else if(view==closeMemberBt) {
			// Hides the member row and its close button for this activity instance only.
			memberLL.setVisibility(View.GONE);
			closeMemberBt.setVisibility(View.GONE);
		} else if(view==cleanStatBt) {
			// Cancel is at position 1 and confirm at position 2, the same 1-based numbering that
			// onDialogClick uses for camera and album.
			String[] items = {this.getString(R.string.button_cancel), this.getString(R.string.button_confirm)};
			// This dialog gets its own listener, so even with the same tag it never reaches the
			// activity's onDialogClick.
			MessageDialog closeDialog = new MessageDialog(this, "1000", MessageDialog.STYLE_HORIZONTAL_2,
					null, this.getString(R.string.dialog_text_clean_stat), items);
			closeDialog.setOnDialogListener(new OnDialogListener() {

				@Override
				public void onDialogClick(String tag, int position, String value) {
					if(tag.equals("1000")) {
						// second button confirms the reset
						if(position == 2) {
							CleanStatApi.cleanStat(new BeeApiCallBack() {
								
								@Override
								public void onSuccess(int statusCode, String reason, Object object) {
									// A successful reset zeroes all six statistics fields locally
									// without fetching again; "%.2f" of 0 renders "0.00".
									if(statusCode == 0) {
										dayOfTimes.setText("0 次");
										dayOfAmount.setText(String.format("%.2f", 0.0f) + " 元");
										monthOfTimes.setText("0 次");
										monthOfAmount.setText(String.format("%.2f", 0.0f) + " 元");
										totalOfTimes.setText("0 次");
										totalOfAmount.setText(String.format("%.2f", 0.0f) + " 元");
										Toast.makeText(Mine.this, "重置战绩成功。", Toast.LENGTH_SHORT).show();
									}
								}
								
								@Override
								public void onFailed(int statusCode, String reason, Object object) {
									showNetFailDialog(statusCode, reason);
								}
							});
						}
					}
				}
			});
			closeDialog.show();
		} else if(view == vipCharge) {
			setScreen(24);
		} else if(view == buyInsurance) {
			setScreen(26);
		} else if(view == insuranceClaim) {
			Intent intent = this.getIntent(NavigationActivity.SCREEN_WEB_PAGE);
			intent.putExtra("url", "http://app.host.example/phone/insuranceClaim.html");
			intent.putExtra("title", this.getString(R.string.title_insurance_claim));
			setScreen(intent);
		} else if(view == authentication) {
			// Asks for the driver's registration status and opens the authentication screen with
			// the matching state; the progress bar closes in both callbacks.
			showProcessBar();
			AuthApi.getDriverStatus(new BeeApiCallBack(){
				@Override
				public void onSuccess(int statusCode, String reason, Object object) {
					closeProcessBar();
					int driverRegStatus;
					int driverRegStep = 0;
					String driverRegMemo = "";

					// A null object only closes the progress bar, and no screen opens.
					JSONObject json = (JSONObject)object;
					if(json != null) {
						try {
							// getInt throws JSONException when the key is missing; the catch below
							// only prints it, so no screen opens. The memo stays empty unless the
							// key is present and not null.
							driverRegStatus = json.getInt("driverRegStatus");
							if(!json.isNull("driverRegMemo")) {
								driverRegMemo = json.getString("driverRegMemo");
							}

							// Status 1 means success and -10 means forbidden; any other status is
							// resolved by driverRegStep.
							if(driverRegStatus == 1) {
								Intent intent = getIntent(29);
								intent.putExtra("state", Authentication.STATE_SUCCESS);
								setScreen(intent);
							} else if(driverRegStatus == -10) {
								Intent intent = getIntent(29);
								intent.putExtra("state", Authentication.STATE_FORBIDDEN);
								setScreen(intent);
							} else {
								driverRegStep = json.getInt("driverRegStep");
								Intent intent = getIntent(29);
								// Steps 0, 1 and 2 map to the three form stages, 3 and 4 to
								// in-progress, and -1 to -4 to failed along with the memo and step
								// code. Any other step still opens the screen, but with no state
								// extra.
								switch(driverRegStep) {
								case 0:
									intent.putExtra("state", Authentication.STATE_AUTH);
									break;
								case 1:
									intent.putExtra("state", Authentication.STATE_STEP2);
									break;
								case 2:
									intent.putExtra("state", Authentication.STATE_STEP3);
									break;
								case 3:
								case 4:
									intent.putExtra("state", Authentication.STATE_IN_PROGRESS);
									break;
								case -1:
								case -2:
								case -3:
								case -4:
									// negative steps mean the submission was rejected
									intent.putExtra("state", Authentication.STATE_FAILED);
									intent.putExtra("memo", driverRegMemo);
									intent.putExtra("stepCode", driverRegStep);
									break;
								}
								setScreen(intent);
							}
						} catch (JSONException e) {
							e.printStackTrace();
						}
					}
				}
				
				@Override
				public void onFailed(int statusCode, String reason, Object object) {
					closeProcessBar();
					showNetFailDialog(statusCode, reason);
				}
			});
		} else if(view == changeMobile) {
			setScreen(31);
		} else if(view==buyAgent) {
			setScreen(34);
		} else if(view==agentManager) {
			setScreen(35);
		}
	}
	
	@Override
	protected void actionRight() {
		// The banner's right action always opens the recharge screen.
		this.setScreen(NavigationActivity.SCREEN_RECHARGE);
	}

	/**
	 * Parses a server amount string to two decimals. A null or non-numeric value throws inside the
	 * try and falls back to 0.0, so "abc" gives "0.00" and "7" gives "7.00".
	 */
	private String format(String value) {
		double val = 0.0;
		try {
			val = Double.parseDouble(value);
		} catch(Exception ex) {
			
		}
		
		return String.format("%.2f", val);
	}
	@Override
	public void onDialogClick(String tag, int position, String value) {
		// Only the avatar dialog's tag is handled; other positions and tags do nothing. The camera
		// path takes the library's default crop settings, while the gallery path sets its own in
		// cropConfig.
		if("1000".equals(tag)) {
			// position 1: camera, position 2: album
			if(position == 1) {
				filepath = PhotoTools.getPath();;
				// onPickImage is left empty because cropping is enabled; only the crop result
				// updates the avatar.
				imagePicker.startCamera(this, new ImagePicker.Callback() {
					@Override
					public void onPickImage(Uri imageUri) {
					}

					@Override
					public void onCropImage(Uri imageUri) {
						changeThumbnail(imageUri);
					}
				});
			} else if(position == 2) {
				imagePicker.startGallery(this, new ImagePicker.Callback() {
					@Override
					public void onPickImage(Uri imageUri) {
					}

					@Override
					public void cropConfig(CropImage.ActivityBuilder builder) {
						// Single-touch oval crop with guidelines, locked to a 1:1 ratio, with the
						// output sized to the avatar's measured dimensions.
						builder.setMultiTouchEnabled(false)
								.setGuidelines(CropImageView.Guidelines.ON)
								.setCropShape(CropImageView.CropShape.OVAL)
								.setRequestedSize(imageWidth, imageHeight)
								.setAspectRatio(1, 1);
					}

					@Override
					public void onCropImage(Uri imageUri) {
						changeThumbnail(imageUri);
					}
				});
			}
		}
	}

	/** Shows a cropped photo, from the camera or the album, as the avatar and uploads it. */
	private void changeThumbnail(Uri imageUri) {
		// The cropped image is shown before the upload finishes. If the upload fails, this image
		// stays until a user-info refresh repaints the stored path, which happens only when that
		// path is non-empty.
		thumbnail.setImageURI(imageUri);
		thumbnail.getHierarchy().setRoundingParams(RoundingParams.asCircle());

		showProcessBar();
		// Uploads the file at the URI's path; on success the returned string replaces the stored
		// relative thumbnail path, which later repaints prefix with the host.
		UploadImageApi.uploadFile(Mine.this, imageUri.getPath(), new BeeApiCallBack(){
			@Override
			public void onSuccess(int statusCode, String reason, Object object) {
				closeProcessBar();
				// A nonzero status is shown with the same failure dialog as onFailed.
				if(statusCode == 0) {
					String uri = (String)object;
					ProfileTools.getInstance().getLoginBean().thumbnail = uri;
					Toast.makeText(Mine.this, "头像上传完毕", Toast.LENGTH_SHORT).show();
				} else {
					showNetFailDialog(statusCode, reason);
				}
			}

			@Override
			public void onFailed(int statusCode, String reason, Object object) {
				closeProcessBar();
				showNetFailDialog(statusCode, reason);
			}
		});
	}

	@Override
	public void handleCommonMsg(Message msg) {
		// Only messages whose what equals this one constant close the progress bar; all others are
		// ignored here.
		if(msg.what==-268435455) {
			this.closeProcessBar();
		}
	}

	/**
	 * Shared picker instance, set up in initView and reached from the dialog handler and both
	 * result hooks.
	 */
	ImagePicker imagePicker;
	String filepath = "";

	@Override
	public void onRequestPermissionsResult(int requestCode, @NonNull String[] permissions, @NonNull int[] grantResults) {
		super.onRequestPermissionsResult(requestCode, permissions, grantResults);
		// Passes permission answers to the picker so a camera or gallery request waiting on them
		// can go on.
		imagePicker.onRequestPermissionsResult(this, requestCode, permissions, grantResults);
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// Passes camera, gallery and crop results to the picker, which turns them into its
		// Callback calls and so reaches changeThumbnail.
		imagePicker.onActivityResult(this, requestCode, resultCode, data);
	}
}
