/*
 * Shows one finished order passed in as a serialized HistoryBean. initData takes the bean and an
 * end_order flag from the launching intent. onCreate then fills the detail fields, derives a fare
 * breakdown from the bean's price and mileage strings, and looks up the customer phone. The
 * breakdown rebuilds per-distance block counts and a return fee, and treats whatever the total
 * amount exceeds them by as the waiting charge. An end_order launch also shows the go_home panel
 * with payment QR codes, and the right banner action opens the track screen.
 */
package com.ralnolia.bee.ui.activity;

import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.facebook.drawee.view.SimpleDraweeView;
import com.ralnolia.bee.R;
import com.ralnolia.bee.api.BeeApiCallBack;
import com.ralnolia.bee.api.CustomerPhoneApi;
import com.ralnolia.bee.entry.HistoryBean;
import com.ralnolia.bee.org.tools.ProfileTools;
import com.ralnolia.bee.ui.base.BaseActivity;

public class HistoryDetails extends BaseActivity {

    private LinearLayout go_home;
    private Button trackBtn;
    /**
     * Set only by a true end_order extra; it decides whether go_home and the QR codes are shown.
     */
    private boolean showBottomView = false;
    public HistoryBean historyBean;
	private LinearLayout qrcode_ll;
	private SimpleDraweeView img_qrcode;
	private Button btn_wx;
	private Button btn_alipay;
	private Button btn_ok;
	/**
	 * These hold full image addresses built in loadQRCode; null means that payment type has no
	 * code.
	 */
	String wx_qr_code = null;
	String alipay_qr_code = null;
	
	@Override
	protected void initData() {
		// Without extras there is no order to show, so the screen closes at once. onCreate reads
		// historyBean and showBottomView only after super.onCreate returns.
		if (mLastIntent == null || mLastIntent.getExtras() == null) {
			finish();
			return;
		}
		historyBean = (HistoryBean) mLastIntent.getExtras().getSerializable("history");
		if (mLastIntent.hasExtra("end_order")) {
			if (mLastIntent.getBooleanExtra("end_order", false)) {
				showBottomView = true;
			}
		}
	}

	@Override
	protected void initView() {
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.history_details);
		initBanner();
		trackBtn = (Button) findViewById(R.id.history_track_btn);
		trackBtn.setVisibility(View.GONE);

		go_home = (LinearLayout)findViewById(R.id.go_home);
		btn_ok = (Button)findViewById(R.id.btn_ok);
		btn_ok.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				finish();
			}
		});

		qrcode_ll  = (LinearLayout)findViewById(R.id.qrcode_ll);
		img_qrcode = (SimpleDraweeView)findViewById(R.id.qrcode);
		btn_wx 	   = (Button)findViewById(R.id.btn_wx);
		btn_alipay = (Button)findViewById(R.id.btn_alipay);
		
		if (historyBean != null) {
			// Every numeric string is parsed before any view is filled. A null or non-numeric
			// value therefore jumps to the catch and leaves all detail fields as laid out, while
			// the bottom panel and phone lookup still run.
			try {
				Double total_price	 		= historyBean.amount;
				
				Double initiate_price 		= Double.parseDouble(historyBean.initiatePrice);
				Double overstep_price 		= Double.parseDouble(historyBean.floatPrice);
				Double initiate_mileage 	= Double.parseDouble(historyBean.initiateMileage);
				Double overstep_mileage 	= Double.parseDouble(historyBean.overstepMileage);
				Double overstep_mileage_price = Double.parseDouble(historyBean.overstepMileagePrice);
				// parsed only to validate the time fields
				Double.parseDouble(historyBean.initiateTime);
				Double.parseDouble(historyBean.overstepTime);
				Double.parseDouble(historyBean.overstepTimePrice);
				
				Double return_fee_mileage = 0.0;
				// All three return-fee values are parsed only when returnFeeOverstepPrice is
				// present. Otherwise each stays 0.0, which makes return_fee_price 0 below.
				if (historyBean.returnFeeOverstepPrice != null) {
					return_fee_mileage = Double.parseDouble(historyBean.returnFeeMileage);
				}
				
				Double return_fee_overstep_mileage = 0.0;
				if (historyBean.returnFeeOverstepPrice != null) {
					return_fee_overstep_mileage = Double.parseDouble(historyBean.returnFeeOverstepMileage);
				}
			
				Double return_fee_overstep_mileage_price = 0.0;
				if (historyBean.returnFeeOverstepPrice != null) {
					return_fee_overstep_mileage_price = Double.parseDouble(historyBean.returnFeeOverstepPrice);
				}
			
				TextView order = (TextView) findViewById(R.id.history_order);
				order.setText(historyBean.orderNumber);
				TextView startLocation = (TextView) findViewById(R.id.history_start_location);
				startLocation.setText(historyBean.startLocation);
				TextView endLocation = (TextView) findViewById(R.id.history_end_location);
				endLocation.setText(historyBean.endLocation);
				Double total_mileage = historyBean.mileage;
				TextView deductionTx = (TextView)findViewById(R.id.history_deduction);
				deductionTx.setVisibility(View.GONE);
				TextView init_mileage = (TextView)findViewById(R.id.history_init_mileage);
				init_mileage.setText(historyBean.initiateMileage + " 公里 x ");
				TextView init_mileage_count = (TextView)findViewById(R.id.history_init_mileage_count);
				// This shows 1 only when the trip is strictly longer than initiate_mileage, so a
				// trip of exactly that distance shows 0.
				if(total_mileage>initiate_mileage){
					init_mileage_count.setText("1");
				}else{
					init_mileage_count.setText("0");
				}
				int over_mileage_count = 0;
				// Extra distance counts started blocks, rounding up. With initiate_mileage 3,
				// overstep_mileage 2 and mileage 8, the remaining 5 gives 5/2 = 2 plus 1 for the
				// remainder, so 3 blocks.
				total_mileage = total_mileage - initiate_mileage;
				if(total_mileage>0){
					over_mileage_count = (int) (total_mileage/overstep_mileage);
					if(total_mileage % overstep_mileage != 0){
						over_mileage_count++;
					}
				}

				int return_over_mileage_count = 0;
				// Return blocks are counted the same way, but only when their price is positive.
				// With return_fee_mileage 10, a block of 5 and mileage 23, 13 remain, giving 3
				// blocks; at price 2 the fee is 6.00.
				Double return_mileage = historyBean.mileage - return_fee_mileage;
				if (return_mileage > 0 && return_fee_overstep_mileage_price > 0) {
					return_over_mileage_count = (int)(return_mileage / return_fee_overstep_mileage);
					if (return_mileage % return_fee_overstep_mileage != 0) {
						return_over_mileage_count ++;
					}
				}
				Double return_fee_price = return_fee_overstep_mileage_price * return_over_mileage_count;
				TextView over_mileage = (TextView)findViewById(R.id.history_over_mileage);
				over_mileage.setText(historyBean.overstepMileage + " 公里 x ");
				TextView over_mileage_count_tx = (TextView)findViewById(R.id.history_over_mileage_count);
				over_mileage_count_tx.setText(String.valueOf(over_mileage_count));
				TextView wait_time_tx = (TextView)findViewById(R.id.history_wait_time);
				wait_time_tx.setText(historyBean.waitTime + " 分钟 （合计 ");
				
				// Base is the start fee, floatPrice, each extra block at its price, and the return
				// fee. The total's excess over it is shown as the waiting charge, so total 50 with
				// base 42 shows 8.00, and a total below base shows a negative value.
				Double base_price = initiate_price + overstep_price + over_mileage_count * overstep_mileage_price + return_fee_price;

				Double wait_price = total_price - base_price;

				TextView wait_price_tx = (TextView)findViewById(R.id.history_wait_time_price);
				wait_price_tx.setText(String.format("%.2f", wait_price));

				
				TextView mileage = (TextView)findViewById(R.id.history_mileage);
				mileage.setText(historyBean.mileage + " 公里 （合计 ");
				TextView mileage_price = (TextView)findViewById(R.id.history_mileage_price);
				// This works out to base minus the return fee: the start fee, floatPrice and the
				// extra blocks.
				mileage_price.setText(String.format("%.2f", (total_price - wait_price - return_fee_price)));

				TextView startTime = (TextView)findViewById(R.id.history_start_time);
				startTime.setText(historyBean.startTime);
				TextView endTime = (TextView)findViewById(R.id.history_end_time);
				endTime.setText(historyBean.endTime);
				TextView insurance = (TextView)findViewById(R.id.history_insurance);
				insurance.setText(historyBean.isUseInsurance ? "是" : "否");
				TextView totalPrice = (TextView)findViewById(R.id.history_total_price);
				totalPrice.setText(String.format("%.2f", total_price));

				TextView return_fee_tx = (TextView)findViewById(R.id.return_fee);
				return_fee_tx.setText(String.format("%.2f", return_fee_price));
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
		
		if (showBottomView) {
			go_home.setVisibility(View.VISIBLE);
			loadQRCode();
		} else {
			go_home.setVisibility(View.GONE);
		}
		if (historyBean != null) {
			getPhoneNumber(historyBean.orderNumber);
		}
	}
	/**
	 * Both QR paths from the login bean get a fixed host prefix. The panel shows only when QR
	 * display is on in ProfileTools and at least one code exists, and each missing code hides its
	 * button.
	 */
	private void loadQRCode(){
		wx_qr_code = ProfileTools.getInstance().getLoginBean().wx_qr_code;
    	if (wx_qr_code != null) {
    		wx_qr_code = "http://app.example" + wx_qr_code;
    	}
    	alipay_qr_code = ProfileTools.getInstance().getLoginBean().alipay_qr_code;
    	if (alipay_qr_code != null) {
    		alipay_qr_code = "http://app.example" + alipay_qr_code;
    	} 
    	
    	if(ProfileTools.getInstance().isOpenQRCode() && (wx_qr_code != null || alipay_qr_code != null)){
    		qrcode_ll.setVisibility(View.VISIBLE);
    		if (wx_qr_code == null) {
    			btn_wx.setVisibility(View.GONE);
    		}
    		if (alipay_qr_code == null) {
    			btn_alipay.setVisibility(View.GONE);
    		}
    		
    		// The stored default type picks the first image and the selected button. If it names a
    		// type with no code, no image loads until a button is tapped.
    		String qrType = ProfileTools.getInstance().getDefaultQRCodeType();
    		if (qrType.equals("wx") && wx_qr_code != null) {
    			img_qrcode.setImageURI(Uri.parse(wx_qr_code));
    			btn_wx.setSelected(true);
    			btn_alipay.setSelected(false);
	    	} else if (qrType.equals("alipay") && alipay_qr_code != null) {
	    		img_qrcode.setImageURI(Uri.parse(alipay_qr_code));
    			btn_wx.setSelected(false);
    			btn_alipay.setSelected(true);
	    	} 
    		
    		// A hidden button cannot be tapped, so each listener only parses an address that was
    		// set. Each tap also stores its type as the default for later screens.
    		btn_wx.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
	    			btn_wx.setSelected(true);
	    			btn_alipay.setSelected(false);
	    			img_qrcode.setImageURI(Uri.parse(wx_qr_code));
	    			ProfileTools.getInstance().setDefaultQrCodeType("wx");
				} 
			});
    		
    		btn_alipay.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
	    			btn_alipay.setSelected(true);
	    			btn_wx.setSelected(false);
	    			img_qrcode.setImageURI(Uri.parse(alipay_qr_code));
	    			ProfileTools.getInstance().setDefaultQrCodeType("alipay");
				} 
			});
    	} else {
    		qrcode_ll.setVisibility(View.GONE);
    	}
	}
	//获取客户电话
	private void getPhoneNumber(String order_id){
		// Only status 0 writes the field, using the returned object's text or a placeholder for
		// null. A failure or any other status leaves the field unchanged.
		CustomerPhoneApi.getCustomerPhone(order_id, new BeeApiCallBack(){
			@Override
        	public void onSuccess(int statusCode, String successMessage, Object dataObj) {
				if(statusCode == 0){
					TextView tv_mobile = (TextView)findViewById(R.id.history_mobile);
					if(dataObj!= null){
						tv_mobile.setText(dataObj.toString());
					}else{
						tv_mobile.setText("未填写");
					}
				}
        	}

        	@Override
        	public void onFailed(int statusCode, String failedMessage, Object dataObj) {

        	}
		});
	}
	/**
	 * Without a bean nothing happens. An empty track shows a toast instead of opening the track
	 * screen; otherwise the track and its isBdLocation flag are passed on.
	 */
	@Override
    protected void actionRight(){
    	if (historyBean != null) {
    		if (TextUtils.isEmpty(historyBean.track)) {
    			Toast.makeText(this, "无行车轨迹", Toast.LENGTH_LONG).show();
    			return;
    		}
    		// 28 opens the track map screen
    		Intent intent = getIntent(28);
    		intent.putExtra("track", historyBean.track);
    		intent.putExtra("isBDLocation", historyBean.isBdLocation);
    		setScreen(intent);
    	}
	}
}
