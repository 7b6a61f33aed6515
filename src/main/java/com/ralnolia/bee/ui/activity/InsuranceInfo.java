/*
 * Shows one of two views: the current coverage period when the profile already has year insurance,
 * or a list of insurance plans fetched from the server. In the list case, initPriceLl inflates one
 * row per plan into a RadioGroup. Each row holds its price, effective date, insurer note, terms
 * link and an open button. Tapping a row copies that plan's amount, product and date into the
 * fields. The open button either starts payment screen 27 for a 12-month plan or turns on
 * automatic insurance in the profile.
 */
package com.ralnolia.bee.ui.activity;

import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.text.SpannableString;
import android.text.Spanned;
import android.text.TextUtils;
import android.text.method.LinkMovementMethod;
import android.text.style.ForegroundColorSpan;
import android.text.style.StrikethroughSpan;
import android.text.style.UnderlineSpan;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RadioGroup;
import android.widget.TextView;

import com.ralnolia.bee.R;
import com.ralnolia.bee.api.BeeApiCallBack;
import com.ralnolia.bee.api.GetInsurancePricesApi;
import com.ralnolia.bee.entry.InsurancePricesBean;
import com.ralnolia.bee.org.tools.ProfileTools;
import com.ralnolia.bee.ui.base.BaseActivity;
import com.ralnolia.bee.ui.base.NavigationActivity;
import com.ralnolia.bee.ui.component.MessageDialog;

import java.util.ArrayList;

/**
 * 保险说明界面
 * 
 */
public class InsuranceInfo extends BaseActivity implements View.OnClickListener {

	private TextView terms;
	
	/**
	 * These defaults hold until a price list arrives; initPriceLl and row taps then overwrite
	 * them.
	 */
	private double  amount = 200;
	private String  product = "代驾责任险1年（团购价）";
	private String  date="";
	
	private RadioGroup insurancePriceLL;

	@Override
	protected void initView() {

	}

	@Override
	protected void initData() {

	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// With year insurance already held, only the deadline layout is set up, so terms and
		// insurancePriceLL stay null on this path.
		if(ProfileTools.getInstance().isYearInsurance()){
			setContentView(R.layout.activity_insurance_deadline);
			initBanner();
			TextView deadLineTx = (TextView) findViewById(R.id.insurance_deadline_tx);
			deadLineTx.setText(String.format(getText(R.string.text_insurance_deadline_time).toString(), ProfileTools.getInstance().getInsuranceStartTime(), ProfileTools.getInstance().getInsuranceEndTime()));
			findViewById(R.id.done_btn).setOnClickListener(new View.OnClickListener() {
				
				@Override
				public void onClick(View v) {
					onPrevState();
					
				}
			});
		}else{
			setContentView(R.layout.insurance_info);
			initBanner();
			showProcessBar();
			insurancePriceLL = (RadioGroup) findViewById(R.id.insurance_price_rg);
			terms = (TextView) findViewById(R.id.insurance_terms);
			// The static terms label is underlined and sent to this activity's onClick, which
			// opens the general insurance page.
			if (terms != null) {
				String message = terms.getText().toString();
				SpannableString content = new SpannableString(message);
				content.setSpan(new UnderlineSpan(), 0, content.length(), 0);
				terms.setText(content);
				terms.setMovementMethod(LinkMovementMethod.getInstance());
				terms.setOnClickListener(this);
			}

			GetInsurancePricesApi.getInsurancePrices(new BeeApiCallBack() {

				@Override
				public void onSuccess(int code, String msg, Object data) {
					// Only code 0 closes the progress bar and builds the list; data is cast to a
					// list of InsurancePricesBean.
					if (code == 0) {
						closeProcessBar();
						@SuppressWarnings("unchecked")
						ArrayList<InsurancePricesBean> mInsurancePricesBean= (ArrayList<InsurancePricesBean>) data;
						initPriceLl(mInsurancePricesBean);
					}
				}

				@Override
				public void onFailed(int code, String msg, Object data) {
					closeProcessBar();
					showNetFailDialog(code, msg);
				}

			});
		}
	}

	private void initPriceLl(final ArrayList<InsurancePricesBean> mInsurancePricesBean) {
		// Clears earlier rows, so a repeated call rebuilds the list instead of adding duplicates.
		insurancePriceLL.removeAllViews();
		for(final InsurancePricesBean item :mInsurancePricesBean){
			LinearLayout price = (LinearLayout) LayoutInflater.from(this).inflate(R.layout.layout_insurance_price_item, insurancePriceLL, false);
			TextView descTx = (TextView) price.findViewById(R.id.insurance_price_desc);
			descTx.setText(item.product);
			
			TextView priceTx = (TextView) price.findViewById(R.id.insurance_price);
			if(item.isGroupBuying){
				// For example, orgPrice 300 and price 200 give "原价：300.00元，团购价：200.00元". The
				// strikethrough runs from the start to the last full-width comma, crossing out
				// only the original price.
				String pri = String.format("原价：%s元，团购价：%s元", String.format("%.2f",item.orgPrice),String.format("%.2f",item.price));
				SpannableString msp = new SpannableString(pri);
				msp.setSpan(new StrikethroughSpan(), 0, pri.lastIndexOf("，"), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
				priceTx.setText(msp);
			}else{
				String pri = String.format("价格：%s元",String.format("%.2f",item.price));
				priceTx.setText(pri);
			}
			TextView dateTx = (TextView) price.findViewById(R.id.insurance_estEffctivesDate);
			// A null effective date is shown as 即时.
			String dateStr = String.format("预计生效日期：%s",item.estEffctiveDate==null?"即时":item.estEffctiveDate );
			dateTx.setText(dateStr);
			TextView titleTx = (TextView) price.findViewById(R.id.insurance_title);
			titleTx.setText(item.title);
			TextView memoTx = (TextView) price.findViewById(R.id.insurance_memo);
			memoTx.setText(item.memo);
			TextView picc = (TextView) price.findViewById(R.id.insurance_picc_tx);
			ImageView icon = (ImageView) price.findViewById(R.id.insurance_picc_icon);
			String text;
			// The company code, compared ignoring case, picks the insurer name and icon used in
			// the tip; any other value gets the second insurer.
			if("picc".equalsIgnoreCase(item.company)){
				text=String.format(getString(R.string.text_insurance_tip), "中国人民财产保险股份有限公司");
				icon.setImageResource(R.mipmap.picc);
			}else{
				text=String.format(getString(R.string.text_insurance_tip), "中国平安保险（集团）股份有限公司");
				icon.setImageResource(R.mipmap.pingan);
			}
			picc.setText(text);
			SpannableString span = new SpannableString(text);
			// Colors all of the tip except its last two characters; this spanned text replaces the
			// plain setText just before it.
			span.setSpan(new ForegroundColorSpan(Color.parseColor("#F82014")), 0, text.length()-2, 0);
			picc.setText(span);
			TextView companyTx = (TextView) price.findViewById(R.id.insurance_company);
			companyTx.setText(item.company);
			final TextView terms = (TextView) price.findViewById(R.id.insurance_terms);
			if (terms != null) {
				String message = terms.getText().toString();
				SpannableString content = new SpannableString(message);
				content.setSpan(new UnderlineSpan(), 0, content.length(), 0);
				terms.setText(content);
				terms.setMovementMethod(LinkMovementMethod.getInstance());
				terms.setOnClickListener(new View.OnClickListener() {
					
					@Override
					public void onClick(View v) {
						// The web page receives this item's terms url and uses the label text as its
						// title.
						Intent intent = getIntent(NavigationActivity.SCREEN_WEB_PAGE);
						intent.putExtra("url", item.insurance_url);
						intent.putExtra("title", terms.getText().toString());
						setScreen(intent);
						
					}
				});
			}
			
			// The row carries its bean as a tag, so the click handler reads the plan the row
			// belongs to.
			price.setTag(item);
			price.setOnClickListener(new View.OnClickListener() {
				
				@Override
				public void onClick(View v) {
					InsurancePricesBean item = (InsurancePricesBean) v.getTag();
					// monthes is passed as the id to check, and the tapped plan becomes the
					// current amount, product and date.
					insurancePriceLL.check(item.monthes);
					amount = item.price;
					product = item.product;
					date = item.estEffctiveDate;
				}
			});
			
			Button submit = (Button) price.findViewById(R.id.open_insurance);
			submit.setTag(item.monthes);
			submit.setOnClickListener(new View.OnClickListener() {
				
				@Override
				public void onClick(View v) {
					// Only the 12-month plan goes to payment screen 27, with this button's item.
					if(((Integer)v.getTag())==12){
						Intent intent = getIntent(27);
						// The price is sent as a string because the payment screen reads amount
						// with Double.parseDouble.
						intent.putExtra("amount", String.valueOf(item.price));
						intent.putExtra("product", item.product);
						intent.putExtra("date", item.estEffctiveDate);
						setScreen(intent);
					}else{
						// Plans other than 12 months are not paid here; they set automatic
						// insurance in the profile and show a confirmation dialog.
						ProfileTools.getInstance().setAutoBuyInsurance(true);
						String[] buttonText = { getString(R.string.button_confirm), };
						MessageDialog mDialog = new MessageDialog(InsuranceInfo.this, "1000", MessageDialog.STYLE_VERTICAL_1, null, "恭喜您成功开通保险！\n接下来您在『开启订单』的过程将自动选中使用保险，如您在某一订单中无需保险，也可在『开启订单』时，点击『同意条款并使用保险』按钮将其去掉即可。\n同时您也可以在参数设置中将『开单时默认选中使用单次保险』选项关闭。", buttonText);
						mDialog.show();
					}
					
				}
			});
			
			insurancePriceLL.addView(price);
			
			// Checks a row by its monthes only while nothing is checked yet, so normally the first
			// plan added is the checked one.
			if(insurancePriceLL.getCheckedRadioButtonId()<0){
				insurancePriceLL.check(item.monthes);
			}
			
			// While date is empty, each plan overwrites amount, product and date. The fields
			// therefore end with the first plan whose effective date is non-empty: plans A with no
			// date and then B with a date leave B's values.
			if(TextUtils.isEmpty(date)){
				date = item.estEffctiveDate;
				amount = item.price;
				product = item.product;
			}
		}
	}

	@Override
	public void onClick(View v) {
		// Only the static terms label is handled here; each row's terms label has its own
		// listener.
		if (v == terms) {
			Intent intent = getIntent(NavigationActivity.SCREEN_WEB_PAGE);
			intent.putExtra("url", "http://app.example/phone/insurance.html");
			intent.putExtra("title", getString(R.string.text_insurance));
			setScreen(intent);
		}
	}

}
