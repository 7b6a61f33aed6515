/*
 * Edits one billing template: loadData either builds a default ChargeMode or parses one from the
 * launching Intent, then copies its values into the labels and the time-slot list. Each tap on a
 * value label opens a PickerUtil picker seeded with the current value, and each selection writes
 * back to both the label and the shared chargeMode object. Time-slot edits go through the
 * TimeSoltAdapter callbacks, which keep neighbouring slots joined hour to hour. saveTemplate
 * checks that the slots cover exactly 24 hours before storing through ChargeModeTools, and
 * deletion goes through a confirm dialog answered in onDialogClick.
 */
package com.ralnolia.bee.ui.activity;

import android.os.Bundle;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.text.Html;
import android.text.TextUtils;
import android.view.View;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.TextView;

import com.google.gson.Gson;
import com.ralnolia.bee.R;
import com.ralnolia.bee.entry.ChargeMode;
import com.ralnolia.bee.org.listener.OnDialogListener;
import com.ralnolia.bee.org.tools.ChargeModeTools;
import com.ralnolia.bee.ui.adapter.TimeSoltAdapter;
import com.ralnolia.bee.ui.base.BaseActivity;
import com.ralnolia.bee.ui.component.MessageDialog;
import com.ralnolia.bee.util.PickerUtil;

import java.util.ArrayList;

/**
 * 计费模板编辑
 *
 */
public class ChargeModeActivity extends BaseActivity implements View.OnClickListener,
                                                                OnDialogListener
{
    /**
     * The single model that every picker callback, the adapter and saveTemplate read and change;
     * it is assigned in loadData, so it is set before any click can reach a callback.
     */
    ChargeMode      chargeMode;
    /**
     * Becomes true only when a template was passed in, and makes saveTemplate call update instead
     * of save.
     */
    Boolean         isEdit = false;
    EditText template_name;
    TextView over_miles, over_miles_price, free_wait_time, over_time,
                     wait_price, return_fee_mileage, return_fee_overstep_mileage,
                     return_fee_overstep_price;
    Button   btn_save, btn_delete;
    ImageButton btn_add;
    RecyclerView rv;
    TimeSoltAdapter adapter;

	/**
	 * Setup is done in onCreate instead, so both hooks are left empty.
	 */
	@Override
	protected void initView() {

	}

    @Override
    protected void initData() {

    }

    /**
     * Shows the value in the default colour followed by its unit in grey; for example v "20" and a
     * distance unit give the number with the unit text after it in grey.
     */
    private void setHtml(TextView txt_view, String v, String unit) {
        String  html=v+"<font color='#767171'>"+unit+"</font>";
        txt_view.setText(Html.fromHtml(html));
    }

    /**
     * The order matters: setupView and setupRecyclerView must create the views and the adapter
     * before loadData writes values into them.
     */
    @Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_charge_mode);
        getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_HIDDEN);
        initBanner(); // 设置动态头部
        setupView();
        setupRecyclerView();
        loadData();
    }
    private void setupView() {
        template_name = (EditText) this.findViewById(R.id.template_name);

        over_miles = (TextView) this.findViewById(R.id.over_miles);
        over_miles.setOnClickListener(this);

        over_miles_price = (TextView) this.findViewById(R.id.over_miles_price);
        over_miles_price.setOnClickListener(this);

        free_wait_time = (TextView) this.findViewById(R.id.free_wait_time);
        free_wait_time.setOnClickListener(this);

        over_time = (TextView) this.findViewById(R.id.over_time);
        over_time.setOnClickListener(this);

        wait_price = (TextView) this.findViewById(R.id.wait_price);
        wait_price.setOnClickListener(this);

        return_fee_mileage = (TextView) this.findViewById(R.id.return_fee_mileage);
        return_fee_mileage.setOnClickListener(this);

        return_fee_overstep_mileage = (TextView) this.findViewById(R.id.return_fee_overstep_mileage);
        return_fee_overstep_mileage.setOnClickListener(this);

        return_fee_overstep_price = (TextView) this.findViewById(R.id.return_fee_overstep_price);
        return_fee_overstep_price.setOnClickListener(this);

        btn_save = (Button) this.findViewById(R.id.btn_save);
        btn_save.setOnClickListener(this);

        btn_delete = (Button) this.findViewById(R.id.btn_delete);
        btn_delete.setOnClickListener(this);

        btn_add =  (ImageButton) this.findViewById(R.id.btn_add);
        btn_add.setOnClickListener(this);
    }
    private void setupRecyclerView() {
        rv = (RecyclerView) findViewById(R.id.rv);
        LinearLayoutManager manager = new LinearLayoutManager(this);
        manager.setSmoothScrollbarEnabled(false);

        rv.setLayoutManager(manager);

        // Every callback below works on the slot at the tapped index in chargeMode's list and then
        // reloads the adapter from that same list, so the list and the screen stay in step.
        adapter = new TimeSoltAdapter(this);
        adapter.setOnClickListener(new TimeSoltAdapter.OnClickListener() {
            @Override
            public void onClickBeginTime(int index) {
                PickerUtil.showTimePickerView(ChargeModeActivity.this,
                                              getString(R.string.text_line_time),
                                              chargeMode.getTimeSoltArray().get(index).getStart_time(),
                                              "",
                                              false,
                        new PickerUtil.OnSelectListener() {
                            @Override
                            public void onOptionsSelect(Object v1, Object v2) {
                                // After the slot's own start is set, the previous slot's end is
                                // moved to meet it, so the two stay adjacent.
                                String start_time = v1.toString();
                                chargeMode.getTimeSoltArray().get(index).setStart_time(start_time);
                                updateOtherTimeSolt(index, start_time, true);
                                adapter.reloadData(chargeMode.getTimeSoltArray());

                            }
                        });

            }
            @Override
            public void onClickEndTime(int index) {
                PickerUtil.showTimePickerView(ChargeModeActivity.this,
                                              getString(R.string.text_line_time),
                                              chargeMode.getTimeSoltArray().get(index).getEnd_time(),
                                              "",
                                              true,
                        new PickerUtil.OnSelectListener() {
                            @Override
                            public void onOptionsSelect(Object v1, Object v2) {
                                String end_time = v1.toString();
                                chargeMode.getTimeSoltArray().get(index).setEnd_time(end_time);
                                // Setting an end also moves the next slot's start to the following
                                // hour.
                                updateOtherTimeSolt(index, end_time, false);
                                adapter.reloadData(chargeMode.getTimeSoltArray());
                            }
                        });
            }
            @Override
            public void onClickPrice(int index) {
                PickerUtil.showMoneyPickerView(ChargeModeActivity.this,
                        getString(R.string.text_line_price),
                        chargeMode.getTimeSoltArray().get(index).getInitiate_price(),
                        getString(R.string.text_unit_price),
                        getString(R.string.text_unit_price2),
                        new PickerUtil.OnSelectListener() {
                            @Override
                            public void onOptionsSelect(Object v1, Object v2) {
                                // The cast expects the money picker to deliver a Double; the
                                // distance picker below is expected to deliver an Integer.
                                chargeMode.getTimeSoltArray().get(index).setInitiate_price((Double)v1);
                                adapter.reloadData(chargeMode.getTimeSoltArray());
                            }
                        });

            }
            @Override
            public void onClickKM(int index) {
                PickerUtil.showPickerView(ChargeModeActivity.this,
                        getString(R.string.text_line_distance),
                        chargeMode.getTimeSoltArray().get(index).getInitiate_mileage(),
                        getString(R.string.text_unit_distance),
                        new PickerUtil.OnSelectListener() {
                            @Override
                            public void onOptionsSelect(Object v1, Object v2) {
                                chargeMode.getTimeSoltArray().get(index).setInitiate_mileage((Integer) v1);
                                adapter.reloadData(chargeMode.getTimeSoltArray());
                            }
                        });
            }
            @Override
            public void onClickDelete(int index) {
                ArrayList<ChargeMode.TimeSolt> timeSoltArray = chargeMode.getTimeSoltArray();
                // At least one slot must remain, so removing the last remaining one is refused
                // with an error.
                if (timeSoltArray.size() == 1) {
                    showError(getString(R.string.dialog_template_error_time3));
                    return;
                }
                else if (index != timeSoltArray.size()-1 ) {
                    // 删除中间的时段时，后一个时段接管其开始时间

                    ChargeMode.TimeSolt cur_timesolt = timeSoltArray.get(index);
                    // Example: with slots 00:00–07:59, 08:00–17:59 and 18:00–23:59, deleting index
                    // 1 makes the third slot start at 08:00, so no hours are left uncovered.
                    // Deleting the final slot changes no neighbour.
                    ChargeMode.TimeSolt after_timesolt = timeSoltArray.get(index+1);
                    after_timesolt.setStart_time(cur_timesolt.getStart_time());

                }
                // Removal comes after the hand-over because index+1 would point at a different
                // slot once the list has shifted.
                timeSoltArray.remove(index);
                adapter.reloadData(chargeMode.getTimeSoltArray());
            }
        });
        rv.setAdapter(adapter);
    }
    /**
     * The template arrives as a JSON string in the "data" extra; a missing or empty extra means a
     * new template is being created.
     */
    private void loadData() {
        String data = getIntent().getStringExtra("data");
        if (TextUtils.isEmpty(data)) {
            // Defaults for a new template; the single slot 00:00–23:59 already adds up to the 24
            // hours that saveTemplate requires.
            chargeMode = new ChargeMode();

            chargeMode.setName("");
            chargeMode.setOverstep_mileage(1);
            chargeMode.setOverstep_mileage_price(1.0);
            chargeMode.setInitiate_time(1);
            chargeMode.setOverstep_time(1);
            chargeMode.setOverstep_time_price(1.0);
            chargeMode.setReturn_fee_mileage(20);
            chargeMode.setReturn_fee_overstep_mileage(1);
            chargeMode.setReturn_fee_overstep_price(0.0);
            ArrayList<ChargeMode.TimeSolt> timeSoltArray = new ArrayList<ChargeMode.TimeSolt>();
            timeSoltArray.add(new ChargeMode.TimeSolt("00:00", "23:59", 1.0, 1));
            chargeMode.setTimeSoltArray(timeSoltArray);
        }
        else {
            // Gson fills a ChargeMode from the JSON, so the field names in the extra must match
            // ChargeMode's fields.
            Gson gson = new Gson();
            chargeMode = gson.fromJson(data, ChargeMode.class);
            isEdit = true;
        }

        // Each label gets the model value plus its unit, using the same units that the matching
        // picker callback in onClick writes back.
        template_name.setText(chargeMode.getName());
        setHtml(over_miles, chargeMode.getOverstep_mileage().toString(), getString(R.string.text_unit_distance));
        setHtml(over_miles_price, chargeMode.getOverstep_mileage_price().toString(), getString(R.string.text_unit_price));
        setHtml(free_wait_time, chargeMode.getInitiate_time().toString(), getString(R.string.text_unit_minute));
        setHtml(over_time, chargeMode.getOverstep_time().toString(), getString(R.string.text_unit_minute));
        setHtml(wait_price, chargeMode.getOverstep_time_price().toString(), getString(R.string.text_unit_price));
        setHtml(return_fee_mileage, chargeMode.getReturn_fee_mileage().toString(), getString(R.string.text_unit_distance));
        setHtml(return_fee_overstep_mileage, chargeMode.getReturn_fee_overstep_mileage().toString(), getString(R.string.text_unit_distance));
        setHtml(return_fee_overstep_price,chargeMode.getReturn_fee_overstep_price().toString(), getString(R.string.text_unit_price));
        adapter.reloadData(chargeMode.getTimeSoltArray());
    }
    /**
     * 计费模板的按钮
     * @param v
     */
	  @Override
	  public void onClick(View v) {
       // Every branch follows the same pattern: the picker starts at the model's current value,
       // and only on selection are both the label and the model updated. Closing a picker without
       // choosing leaves both as they were.
       if (v == over_miles) {
           PickerUtil.showPickerView(ChargeModeActivity.this,
                                     getString(R.string.text_over_miles),
                                     chargeMode.getOverstep_mileage(),
                                     getString(R.string.text_unit_distance),
                   new PickerUtil.OnSelectListener() {
                       @Override
                       public void onOptionsSelect(Object v1, Object v2) {
                          setHtml(over_miles, v1.toString(), getString(R.string.text_unit_distance));
                          // The cast expects this picker to deliver an Integer; the money pickers
                          // further down are expected to deliver a Double.
                          chargeMode.setOverstep_mileage((Integer)v1);
                       }
                   });
       }
       else if (v == over_miles_price) {
           PickerUtil.showMoneyPickerView(ChargeModeActivity.this,
                                          getString(R.string.text_over_miles_price),
                                          chargeMode.getOverstep_mileage_price(),
                                          getString(R.string.text_unit_price),
                                          getString(R.string.text_unit_price2),
                   new PickerUtil.OnSelectListener() {
                       @Override
                       public void onOptionsSelect(Object v1, Object v2) {
                           setHtml(over_miles_price, v1.toString(), getString(R.string.text_unit_price));
                           chargeMode.setOverstep_mileage_price((Double)v1);
                       }
                   });
       }
       else if (v == free_wait_time) {
           PickerUtil.showPickerView(ChargeModeActivity.this,
                                     getString(R.string.text_free_wait_time),
                                     chargeMode.getInitiate_time(),
                                     getString(R.string.text_unit_minute),
                   new PickerUtil.OnSelectListener() {
                       @Override
                       public void onOptionsSelect(Object v1, Object v2) {
                           setHtml(free_wait_time, v1.toString(), getString(R.string.text_unit_minute));
                           chargeMode.setInitiate_time((Integer)v1);
                       }
                   });
       }
       else if (v == over_time) {
           PickerUtil.showPickerView(ChargeModeActivity.this,
                                     getString(R.string.text_over_time),
                                     chargeMode.getOverstep_time(),
                                     getString(R.string.text_unit_minute),
                   new PickerUtil.OnSelectListener() {
                       @Override
                       public void onOptionsSelect(Object v1, Object v2) {
                           setHtml(over_time, v1.toString(), getString(R.string.text_unit_minute));
                           chargeMode.setOverstep_time((Integer)v1);
                       }
                   });
       }
       else if (v == wait_price) {
           PickerUtil.showMoneyPickerView(ChargeModeActivity.this,
                                          getString(R.string.text_wait_price),
                                          chargeMode.getOverstep_time_price(),
                                          getString(R.string.text_unit_price),
                                          getString(R.string.text_unit_price2),
                   new PickerUtil.OnSelectListener() {
                       @Override
                       public void onOptionsSelect(Object v1, Object v2) {
                           setHtml(wait_price, v1.toString(), getString(R.string.text_unit_price));
                           chargeMode.setOverstep_time_price((Double)v1);
                       }
                   });
       }
       else if (v == return_fee_mileage) {
           PickerUtil.showPickerView(ChargeModeActivity.this,
                                     getString(R.string.text_return_fee_1),
                                     chargeMode.getReturn_fee_mileage().intValue(),
                                     getString(R.string.text_unit_distance),
                   new PickerUtil.OnSelectListener() {
                       @Override
                       public void onOptionsSelect(Object v1, Object v2) {
                           setHtml(return_fee_mileage, v1.toString(), getString(R.string.text_unit_distance));
                           chargeMode.setReturn_fee_mileage((Integer)v1);
                       }
                   });
       }
       else if (v == return_fee_overstep_mileage) {
           PickerUtil.showPickerView(ChargeModeActivity.this,
                                     getString(R.string.text_return_fee_3),
                                     chargeMode.getReturn_fee_overstep_mileage().intValue(),
                                     getString(R.string.text_unit_distance),
                   new PickerUtil.OnSelectListener() {
                       @Override
                       public void onOptionsSelect(Object v1, Object v2) {
                           setHtml(return_fee_overstep_mileage
                                   , v1.toString(), getString(R.string.text_unit_distance));
                           chargeMode.setReturn_fee_overstep_mileage((Integer)v1);
                       }
                   });
       }
       else if (v == return_fee_overstep_price) {
           // Uses showMoneyPickerView2 rather than showMoneyPickerView, unlike the other two price
           // fields.
           PickerUtil.showMoneyPickerView2(ChargeModeActivity.this,
                                   getString(R.string.text_return_fee_4),
                                   chargeMode.getReturn_fee_overstep_price(),
                                   getString(R.string.text_unit_price),
                                   getString(R.string.text_unit_price2),
                   new PickerUtil.OnSelectListener() {
                       @Override
                       public void onOptionsSelect(Object v1, Object v2) {
                           setHtml(return_fee_overstep_price
                                   , v1.toString(), getString(R.string.text_unit_price));
                           chargeMode.setReturn_fee_overstep_price((Double)v1);
                       }
                   });
       }
       else if (v == btn_add) {
           // Add, save and delete have no picker; they go to their own methods.
           addTimeSolt();
       }
       else if (v == btn_save) {
           saveTemplate();
       }
       else if (v == btn_delete) {
           deleteTemplate();
       }
    }

    /**
     * Appends a slot that begins one hour after the last slot's end, up to a cap of six slots.
     */
    private void addTimeSolt() {
        ArrayList<ChargeMode.TimeSolt> timeSoltArray = chargeMode.getTimeSoltArray();
        // The limit dialog gets tag "1000" but no listener is set on it, so it never reaches
        // onDialogClick.
        if (timeSoltArray.size() == 6) {
            String[] buttons = {getString(R.string.button_close)};
            new MessageDialog(this, "1000", MessageDialog.STYLE_VERTICAL_1,
                    null, getString(R.string.dialog_template_add_failed), buttons).show();
            return;
        }
        // New slots start with a blank end time and a default price and distance of 1.0 and 1;
        // saveTemplate rejects a blank time until the user picks one.
        ChargeMode.TimeSolt timeSolt = new ChargeMode.TimeSolt("", "", 1.0, 1);
        // The list is never empty here, because onClickDelete refuses to remove the only slot.
        ChargeMode.TimeSolt lastTimeSolt = timeSoltArray.get(timeSoltArray.size() - 1);
        // If the last slot has no end time yet, the new slot's start is also left blank.
        if (!TextUtils.isEmpty(lastTimeSolt.getEnd_time())) {
            String[] times = lastTimeSolt.getEnd_time().split(":");
            // Only the hour is used. Example: an end of "17:59" gives 18 and start "18:00",
            // "08:59" gives 9 and "09:00", and "23:59" gives 24, which wraps to "00:00".
            Integer hour = Integer.parseInt(times[0]) + 1;
            if (hour == 24) {
                timeSolt.setStart_time("00:00");
            } else if (hour >= 10) {
                timeSolt.setStart_time(String.format("%d:00", hour) );
            } else {
                timeSolt.setStart_time(String.format("0%d:00", hour) );
            }
        }
        chargeMode.getTimeSoltArray().add(timeSolt);
        adapter.reloadData(chargeMode.getTimeSoltArray());
    }
    /**
     * Keeps a neighbour joined to the slot at index: a changed start moves the previous slot's end
     * to one hour earlier at :59, and a changed end moves the next slot's start to one hour later
     * at :00. Minutes of the picked time are ignored.
     */
    private void updateOtherTimeSolt(int index, String time, boolean isUpdateStart) {
        String[] times = time.split(":");
        // Any value not in "HH:MM" form changes no neighbour.
        if (times.length != 2) return;
        Integer hour = Integer.parseInt(times[0]);
        ArrayList<ChargeMode.TimeSolt> timeSoltArray = chargeMode.getTimeSoltArray();
        if (isUpdateStart) { // 更新结束时间
            // The first slot has no previous slot to adjust.
            if (index < 1) return;
            ChargeMode.TimeSolt timeSolt = timeSoltArray.get(index - 1);
            // Example: a start of "08:00" gives the previous slot an end of "07:59", and a start
            // of "00:00" drops the hour to -1, which is handled as "23:59".
            hour--;
            if (hour >= 10) {
                timeSolt.setEnd_time(String.format("%d:59", hour) );
            }
            else if (hour >= 0) {
                timeSolt.setEnd_time(String.format("0%d:59", hour) );
            }
            else { // -1
                timeSolt.setEnd_time("23:59");
            }
        }
        else { // 更新开始时间
            // The last slot has no next slot to adjust.
            if (index >= timeSoltArray.size()-1) return;
            ChargeMode.TimeSolt timeSolt = timeSoltArray.get(index + 1);
            // Example: an end of "17:59" gives the next slot a start of "18:00", and "23:59" gives
            // 24, which becomes "00:00".
            hour++;
            if (hour == 24) {
                timeSolt.setStart_time("00:00");
            } else if (hour >= 10) {
                timeSolt.setStart_time(String.format("%d:00", hour) );
            } else {
                timeSolt.setStart_time(String.format("0%d:00", hour) );
            }
        }
    }
    /**
     * 保存计费模式
     */
    private void saveTemplate() {
        // The name is read from the text field only here, while every other value was already
        // written into chargeMode by its picker callback.
        ArrayList<ChargeMode.TimeSolt> timeSoltArray = chargeMode.getTimeSoltArray();
        String name = template_name.getText().toString().trim();
        if (TextUtils.isEmpty(name)) {
            showError(getString(R.string.dialog_template_error_name));
            return;
        }

        // 计算时间的合理性
        Integer sum_hour = 0;
        // Adds up the hours each slot covers, with both ends counted; every slot needs both times
        // before anything is summed.
        for (int i = 0; i < timeSoltArray.size(); i++) {
            ChargeMode.TimeSolt timeSolt = timeSoltArray.get(i);
            if (TextUtils.isEmpty(timeSolt.getStart_time()) ||
                    TextUtils.isEmpty(timeSolt.getEnd_time())) {
                showError(getString(R.string.dialog_template_error_time_empty));
                return;
            }
            Integer start_time = Integer.parseInt(timeSolt.getStart_time().split(":")[0]);
            Integer end_time = Integer.parseInt(timeSolt.getEnd_time().split(":")[0]);
            // Example for a slot inside one day: 08:00–17:59 gives 17 + 1 - 8 = 10 hours, and the
            // default 00:00–23:59 gives 24.
            if (start_time <= end_time)  {
                sum_hour += end_time + 1 - start_time;
            }
            else
            {
                // Example for a slot that crosses midnight: 22:00–05:59 gives 24 - 22 + 5 + 1 = 8
                // hours.
                sum_hour += 24 - start_time + end_time + 1;
            }
        }
        // Only the total is compared, too many hours and too few giving different errors; where
        // the slots lie is not checked.
        if (sum_hour > 24) {
            showError(getString(R.string.dialog_template_error_time1));
            return;
        }
        else if (sum_hour < 24) {
            showError(getString(R.string.dialog_template_error_time2));
            return;
        }

        // 所有数据合格，提交保存
        chargeMode.setName(name);
        // isEdit, set in loadData, picks update for a passed-in template and save for a new one.
        if (isEdit) {
            ChargeModeTools.update(chargeMode);
        }
        else {
            ChargeModeTools.save(chargeMode);
        }
        // The saved template also becomes the current mode before the screen closes.
        ChargeModeTools.setCurrentMode(chargeMode);
        finish();
    }
    /**
     * 删除计费模式
     */
    private void deleteTemplate(){
        // Cancel is button 1 and confirm is button 2, matching the position that onDialogClick
        // checks.
        String[] buttons = {getString(R.string.button_cancel), getString(R.string.button_confirm)};
        MessageDialog dialog = new MessageDialog(this,
                "1000",
                MessageDialog.STYLE_HORIZONTAL_2,
                null,
                getString(R.string.dialog_template_delete),
                buttons);
        // The activity's onDialogClick receives the answer under tag "1000".
        dialog.setOnDialogListener(this);
        dialog.show();
    }
    /**
     * Error dialogs use tag "2000" and a single close button, so onDialogClick takes no action for
     * them.
     */
    private void showError(String text) {
        String[] buttons = {getString(R.string.button_close)};
        new MessageDialog(this, "2000", MessageDialog.STYLE_VERTICAL_1,
                null, text, buttons).show();
    }
	/**
     * 对话框响应事件
	 *
	 * @param tag       检查当前是哪个button点击的对话框id
	 * @param position  检查点击了第几个按钮，从1开始计数，按顺序这个值为1，2，3...
     *
     * Dialog click listener
	 */
    @Override
    public void onDialogClick(String tag, int position, String value) {
        // Only the confirm button of the delete dialog removes the template and closes the screen;
        // every other tag or position does nothing.
        if (tag == "1000" &&
                position == 2) { // 点击确定按钮
            ChargeModeTools.delete(chargeMode);
            finish();
        }
    }
}
