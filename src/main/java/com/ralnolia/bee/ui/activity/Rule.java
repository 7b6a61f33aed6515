/*
 * Builds a screen listing the current charging rules. It adds one row per time slot of the current
 * charge mode, showing the slot's range and start price. It then fills the mileage, waiting-time
 * and return-fee texts from the rule that matches the current time. All of this work happens in
 * onCreate, since initData and initView are empty.
 */
package com.ralnolia.bee.ui.activity;

import android.annotation.SuppressLint;
import android.os.Bundle;
import android.text.Html;
import android.view.LayoutInflater;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.ralnolia.bee.R;
import com.ralnolia.bee.entry.ChargeMode;
import com.ralnolia.bee.entry.RuleBean;
import com.ralnolia.bee.org.tools.ChargeModeTools;
import com.ralnolia.bee.org.tools.Globals;
import com.ralnolia.bee.ui.base.BaseActivity;

import java.util.List;

/**
 * 计费规则页面
 *
 */
public class Rule extends BaseActivity {
	/**
	 * Each time-slot row is added to this container, one row per slot, in list order.
	 */
	private LinearLayout manager;// 时间段价格容器

	@Override
	protected void initData() {
	}

	@Override
	protected void initView() {
	}

	@SuppressLint("StringFormatMatches")
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.rule);
		initBanner();
		manager = (LinearLayout) findViewById(R.id.rule_manager);
		LayoutInflater inflater = getLayoutInflater();
		ChargeMode bean = ChargeModeTools.getCurrentMode();
		List<ChargeMode.TimeSolt> rules = bean.getTimeSoltArray();
		int layoutID = R.layout.rule_item;
		// With more than three slots, the small row layout is used: four slots get
		// rule_item_small, while three get rule_item.
		if (rules.size()>3) {
			// 时间段较多时使用较小的条目布局
			layoutID = R.layout.rule_item_small;
		}
		LinearLayout linearLayout;
		TextView value;
		for (int i = 0; i < rules.size(); i++) {
			ChargeMode.TimeSolt rule = rules.get(i);
			// attachToRoot is false, so the row is not attached here. It is added once,
			// explicitly, by addView at the end of the loop.
			linearLayout = (LinearLayout) inflater.inflate(layoutID, manager, false);
			// The weight of 1 makes all rows share the container's space equally.
			linearLayout.setLayoutParams(new LinearLayout.LayoutParams(
	                ViewGroup.LayoutParams.WRAP_CONTENT,
	                ViewGroup.LayoutParams.WRAP_CONTENT, 1));
			value = (TextView) linearLayout.findViewById(R.id.rule_time);
			value.setText(rule.getStart_time() + "-" + rule.getEnd_time());
			value = (TextView) linearLayout.findViewById(R.id.rule_price);
			// The price is shown with two decimals, so 12.5 becomes "12.50".
			value.setText(String.format("%.2f", rule.getInitiate_price()));
			manager.addView(linearLayout);
		}
		RuleBean rule = Globals.getRuleByNowTime();
		// With no rule for the current time, the mileage, waiting and return-fee views keep
		// whatever text the layout gives them.
		if (rule != null) {
			TextView tx_mileage_start = (TextView) findViewById(R.id.rule_mileage);
			tx_mileage_start.setText(String.format(getString(R.string.text_start_price_3),rule.initiate_mileage+""));
			
			String text_mileage = getString(R.string.text_mileage_value);
			TextView tx_mileage = (TextView) findViewById(R.id.rule_mileage_price);
			// Each value is wrapped in a font tag, and Html.fromHtml then renders it in that
			// colour.
			String fontString = "<font color=\"#fdc000\">%s</font>";
			// The overstep mileage fills three of the five slots with no decimals, so 2.6 becomes
			// "3". The start mileage is passed uncoloured.
			text_mileage = String.format(text_mileage,
					String.format(fontString, String.format("%.0f", rule.overstep_mileage)),
					String.format(fontString, String.format("%.2f", rule.overstep_mileage_price)),
					String.format(fontString, String.format("%.0f", rule.overstep_mileage)),
					String.format(fontString, String.format("%.0f", rule.overstep_mileage)),
					rule.initiate_mileage+"");
			tx_mileage.setText(Html.fromHtml(text_mileage));
			String text_wait;
			// Wait mode "EDAI" uses a four-argument template. Any other mode uses a five-argument
			// template that also shows the overstep time price before the overstep time.
			if (Globals.getWaitMode().equals("EDAI")) {
				text_wait = getString(R.string.text_wait_value);
				TextView tx_wait = (TextView) findViewById(R.id.rule_time_price);
				// The int casts drop any fraction, so a start time of 5.9 is shown as "5".
				text_wait = String.format(text_wait,
						String.format(fontString, String.valueOf((int) rule.initiate_time)),
						String.format(fontString, String.valueOf((int) rule.initiate_time)),
						String.format(fontString, String.valueOf((int) rule.overstep_time)),
						String.format(fontString, String.format("%.2f", rule.overstep_time_price)));
				tx_wait.setText(Html.fromHtml(text_wait));
			}else {
				text_wait = getString(R.string.text_wait_value2);
				TextView tx_wait = (TextView) findViewById(R.id.rule_time_price);
				text_wait = String.format(text_wait,
						String.format(fontString, String.valueOf((int) rule.initiate_time)),
						String.format(fontString, String.valueOf((int) rule.initiate_time)),
						String.format(fontString, String.format("%.2f", rule.overstep_time_price)),
						String.format(fontString, String.valueOf((int) rule.overstep_time)),
						String.format(fontString, String.format("%.2f", rule.overstep_time_price)));
				tx_wait.setText(Html.fromHtml(text_wait));
			}
			String text_return_fee = getString(R.string.text_return_fee_value);
			// The return-fee template takes three coloured values followed by the raw start
			// mileage.
			text_return_fee = String.format(text_return_fee,
					String.format(fontString, String.format("%.0f", rule.return_fee_mileage)),
					String.format(fontString, String.format("%.0f", rule.return_fee_overstep_mileage)),
					String.format(fontString, String.format("%.2f", rule.return_fee_overstep_price)),rule.initiate_mileage+"");
			TextView tx_return_fee = (TextView) findViewById(R.id.rule_return_fee);
			tx_return_fee.setText(Html.fromHtml(text_return_fee));
		}

	}
}
