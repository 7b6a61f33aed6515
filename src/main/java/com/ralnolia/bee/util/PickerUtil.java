/*
 * Shows bottom wheel pickers, built with the pickerview library's OptionsPickerBuilder, for
 * choosing a whole number, a one-decimal amount, an hour of the day or a charge mode, all in the
 * same dark theme with yellow buttons. Each show method builds its list of options, finds the row
 * holding the current value (falling back to row 0 when it is not found), and opens the picker. On
 * confirm, the chosen row is mapped back through that same list and handed to the caller's
 * OnSelectListener as its first argument, with the second argument null in every method here.
 */
package com.ralnolia.bee.util;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.graphics.Color;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.FrameLayout;

import com.bigkoo.pickerview.builder.OptionsPickerBuilder;
import com.bigkoo.pickerview.listener.OnOptionsSelectListener;
import com.bigkoo.pickerview.view.OptionsPickerView;
import com.ralnolia.bee.R;
import com.ralnolia.bee.entry.ChargeMode;
import com.ralnolia.bee.org.tools.ChargeModeTools;

import java.util.ArrayList;
import java.util.List;

public class PickerUtil {

    /**
     * Builds the decimal strings from min to max with both ends included, so (1, 120) yields the
     * 120 entries "1" to "120"; a min greater than max yields an empty list.
     */
    private static ArrayList getStringOptionsItems(Integer min, Integer max) {
        ArrayList<String> optionsItems = new ArrayList<>();
        for (Integer i = min; i <= max; i++) {
            optionsItems.add(i.toString());
        }
        return optionsItems;
    }

    /**
     * Uses the same inclusive range as getStringOptionsItems but keeps the values as Integers, so
     * the hour picker can look up a parsed hour with indexOf.
     */
    private static ArrayList getIntOptionsItems(Integer min, Integer max) {
        ArrayList<Integer> optionsItems = new ArrayList<>();
        for (Integer i = min; i <= max; i++) {
            optionsItems.add(i);
        }
        return optionsItems;
    }

    /**
     * Callback for every show method: item1 carries the picked value (Integer, Double, String or
     * ChargeMode depending on the method), and item2 is passed as null by all of them.
     */
    public interface OnSelectListener {
        void onOptionsSelect(Object item1, Object item2);
    }

    /**
     * Opens a single wheel of whole numbers 1 to 120 with unitStr as its label and reports the
     * pick as an Integer; currentValue must not be null because its toString is used for the
     * lookup.
     */
    public static void showPickerView(Context context, String title, Integer currentValue, String unitStr, final OnSelectListener listener) {
        ArrayList<String> optionsItems = getStringOptionsItems(1, 120);

        // Matching is done on the string form, so a current value of 30 selects row 29, while 0,
        // 121 or a negative number is not in the list and falls back to row 0, which shows "1".
        int index = optionsItems.indexOf(currentValue.toString());
        if (index == -1) index = 0;

        OptionsPickerView pv = new OptionsPickerBuilder(context, new OnOptionsSelectListener() {
            @Override
            public void onOptionsSelect(int options1, int option2, int options3, View v) {
                // options1 is the confirmed row and indexes the same list given to setPicker, so
                // the row maps straight back to its text before it is parsed to an Integer.
                String value = optionsItems.get(options1);
                if (listener != null) {
                    listener.onOptionsSelect(Integer.parseInt(value), null);
                }
            }
        })
                .setTitleText(title)
                .setContentTextSize(20)
                .setDividerColor(Color.LTGRAY)
                .setSelectOptions(index)
                .setBgColor(Color.BLACK)
                .setTitleBgColor(Color.DKGRAY)
                .setTitleColor(Color.LTGRAY)
                .setCancelColor(Color.YELLOW)
                .setSubmitColor(Color.YELLOW)
                .setTextColorCenter(Color.LTGRAY)
                .isRestoreItem(true)
                .isCenterLabel(false)
                .setLabels(unitStr, null, null)
                .setOutSideColor(0x00000000)
                .build();

        // The items are attached after build, and the selection from setSelectOptions is applied
        // to this list.
        pv.setPicker(optionsItems);
        pv.show();
    }

    /**
     * Opens two wheels, one for the whole part from 1 to 120 and one for a single decimal digit
     * from 0 to 9, and reports their combination as a Double with one decimal place.
     */
    public static void showMoneyPickerView(Context context, String title, Double currentValue, String unitStr, String unitStr2, final OnSelectListener listener) {

        ArrayList<String> optionsItems1 = getStringOptionsItems(1, 120);
        ArrayList<String> optionsItems2 = getStringOptionsItems(0, 9);

        int index1 = 0;
        int index2 = 0;
        // Double.toString is split on the decimal point, so 12.5 gives "12" and "5" and selects
        // rows 11 and 5. A value such as 3.25 leaves "25", which is not a single digit, so the
        // second wheel falls back to row 0; any part that is not found falls back the same way.
        String[] s = currentValue.toString().split("\\.");
        if (s.length == 2) {
            index1 = optionsItems1.indexOf(s[0]);
            if (index1 == -1) {
                index1 = 0;
            }
            index2 = optionsItems2.indexOf(s[1]);
            if (index2 == -1) {
                index2 = 0;
            }
        }

        OptionsPickerView pv = new OptionsPickerBuilder(context, new OnOptionsSelectListener() {
            @Override
            public void onOptionsSelect(int options1, int options2, int options3, View v) {
                String value1 = optionsItems1.get(options1);
                String value2 = optionsItems2.get(options2);
                // Rows 11 and 5 join to "12.5", which parses to 12.5, so the result never has more
                // than one decimal digit.
                String valueString = String.format("%s.%s", value1, value2);
                Double value = Double.parseDouble(valueString);
                if (listener != null) {
                    listener.onOptionsSelect(value, null);
                }
            }
        })
                .setTitleText(title)
                .setContentTextSize(20)
                .setDividerColor(Color.LTGRAY)
                .setSelectOptions(index1, index2)
                .setBgColor(Color.BLACK)
                .setTitleBgColor(Color.DKGRAY)
                .setTitleColor(Color.LTGRAY)
                .setCancelColor(Color.YELLOW)
                .setSubmitColor(Color.YELLOW)
                .setTextColorCenter(Color.LTGRAY)
                .isRestoreItem(true)
                .isCenterLabel(false)
                .setLabels(unitStr, unitStr2, null)
                .setOutSideColor(0x00000000)
                .build();

        // setNPicker gives each wheel its own fixed list, so the digit list does not change with
        // the whole-number row.
        pv.setNPicker(optionsItems1, optionsItems2, null);
        pv.show();
    }
    /**
     * Works the same as showMoneyPickerView except that the whole-number wheel starts at 0, so
     * amounts from 0.0 to 120.9 can be picked; because of the shifted start, 12.5 now selects row
     * 12 rather than 11.
     */
    public static void showMoneyPickerView2(Context context, String title, Double currentValue, String unitStr, String unitStr2, final OnSelectListener listener) {

        ArrayList<String> optionsItems1 = getStringOptionsItems(0, 120);
        ArrayList<String> optionsItems2 = getStringOptionsItems(0, 9);

        int index1 = 0;
        int index2 = 0;
        String[] s = currentValue.toString().split("\\.");
        if (s.length == 2) {
            index1 = optionsItems1.indexOf(s[0]);
            if (index1 == -1) {
                index1 = 0;
            }
            index2 = optionsItems2.indexOf(s[1]);
            if (index2 == -1) {
                index2 = 0;
            }
        }

        OptionsPickerView pv = new OptionsPickerBuilder(context, new OnOptionsSelectListener() {
            @Override
            public void onOptionsSelect(int options1, int options2, int options3, View v) {
                String value1 = optionsItems1.get(options1);
                String value2 = optionsItems2.get(options2);
                String valueString = String.format("%s.%s", value1, value2);
                Double value = Double.parseDouble(valueString);
                if (listener != null) {
                    listener.onOptionsSelect(value, null);
                }
            }
        })
                .setTitleText(title)
                .setContentTextSize(20)
                .setDividerColor(Color.LTGRAY)
                .setSelectOptions(index1, index2)
                .setBgColor(Color.BLACK)
                .setTitleBgColor(Color.DKGRAY)
                .setTitleColor(Color.LTGRAY)
                .setCancelColor(Color.YELLOW)
                .setSubmitColor(Color.YELLOW)
                .setTextColorCenter(Color.LTGRAY)
                .isRestoreItem(true)
                .isCenterLabel(false)
                .setLabels(unitStr, unitStr2, null)
                .setOutSideColor(0x00000000)
                .build();

        pv.setNPicker(optionsItems1, optionsItems2, null);
        pv.show();
    }

    /**
     * Opens a wheel of hours 0 to 23 and reports an "HH:mm" string whose minutes are ":00", or
     * ":59" when isEnd is true, so that an end time covers the whole chosen hour.
     */
    public static void showTimePickerView(Context context, String title, String currentValue, String unitStr, final boolean isEnd, final OnSelectListener listener) {
        ArrayList<Integer> optionsItems = getIntOptionsItems(0, 23);

        int index = 0;

        // currentValue must be non-null and look like "08:30", and only the hour part is used.
        // Text without exactly one colon keeps row 0, and a non-numeric hour makes
        // Integer.parseInt throw NumberFormatException.
        String[] s = currentValue.split(":");

        if (s.length == 2) {
            // The list holds Integers, so the parsed hour is found by value: "08" parses to 8 and
            // selects row 8.
            index = optionsItems.indexOf(Integer.parseInt(s[0]));
            if (index == -1) {
                index = 0;
            }
        }

        OptionsPickerView pv = new OptionsPickerBuilder(context, new OnOptionsSelectListener() {
            @Override
            public void onOptionsSelect(int options1, int options2, int options3, View v) {
                String value = optionsItems.get(options1).toString();
                // Single-digit hours get a leading zero, so picking 7 gives "07:00", or "07:59"
                // when isEnd is true, while 15 gives "15:00" or "15:59".
                if (value.length() == 1)
                    value = "0" + value + (isEnd ? ":59" : ":00");
                else
                    value = value + (isEnd ? ":59" : ":00");

                if (listener != null) {
                    listener.onOptionsSelect(value, null);
                }
            }
        })
                .setTitleText(title)
                .setContentTextSize(20)
                .setDividerColor(Color.LTGRAY)
                .setSelectOptions(index)
                .setBgColor(Color.BLACK)
                .setTitleBgColor(Color.DKGRAY)
                .setTitleColor(Color.LTGRAY)
                .setCancelColor(Color.YELLOW)
                .setSubmitColor(Color.YELLOW)
                .setTextColorCenter(Color.LTGRAY)
                .isRestoreItem(true)
                .isCenterLabel(false)
                .setLabels(unitStr, null, null)
                .setOutSideColor(0x00000000)
                .build();

        pv.setPicker(optionsItems);
        pv.show();
    }

    /**
     * Lists every charge mode returned by ChargeModeTools.findAll by name, preselects the one
     * whose id matches chargeMode, and reports the picked ChargeMode object. Unlike the other
     * pickers, it runs as a dialog pinned to the bottom of the screen.
     */
    public static void showChargeModePickerView(Context context, ViewGroup decorView, String title, ChargeMode chargeMode, final OnSelectListener listener) {

        List<ChargeMode> list = ChargeModeTools.findAll();
        int index = -1;
        ArrayList<String> optionsItems = new ArrayList<>();
        for (int i = 0; i < list.size(); i++) {
            optionsItems.add(list.get(i).getName());
            // If several modes share the matching id, the last one wins; a null chargeMode matches
            // nothing, and the check below then selects row 0.
            if (chargeMode != null && list.get(i).getId().equals(chargeMode.getId())) {
                index = i;
            }
        }

        if (index == -1) index = 0;

        OptionsPickerView pv = new OptionsPickerBuilder(context, new OnOptionsSelectListener() {
            @Override
            public void onOptionsSelect(int options1, int options2, int options3, View v) {
                // Positions in optionsItems line up with positions in list because one loop fills
                // both, so the confirmed row indexes the ChargeMode directly.
                ChargeMode value = list.get(options1);
                if (listener != null) {
                    listener.onOptionsSelect(value, null);
                }
            }
        }).setTitleText(title)
                .setTitleSize(18)
                .setContentTextSize(20)
                .setSubCalSize(16)
                .setSelectOptions(index)
                .setDividerColor(Color.LTGRAY)
                .setBgColor(Color.BLACK)
                .setTitleBgColor(Color.DKGRAY)
                .setTitleColor(Color.LTGRAY)
                .setCancelColor(Color.YELLOW)
                .setSubmitColor(Color.YELLOW)
                .setTextColorCenter(Color.LTGRAY)
                .isRestoreItem(true)
                .isCenterLabel(false)
                .setLabels(null, null, null)
                .setOutSideColor(0x00000000)
                .isDialog(true)
                .build();
        pv.setPicker(optionsItems);

        // The isDialog(true) call above is what makes the picker run as a dialog; when no dialog
        // is returned, the default layout and window settings are kept.
        Dialog mDialog = pv.getDialog();
        if (mDialog != null) {
            // context is cast to Activity to read the screen width, so this method needs an
            // Activity context, and any other Context throws ClassCastException.
            WindowManager wm1 = ((Activity) context).getWindowManager();
            int width = wm1.getDefaultDisplay().getWidth();
            // Stretches the picker content to the full screen width with no side margins and
            // anchors it to the bottom.
            FrameLayout.LayoutParams params = new FrameLayout.LayoutParams(width, ViewGroup.LayoutParams.WRAP_CONTENT,
                    Gravity.BOTTOM);
            params.leftMargin = 0;
            params.rightMargin = 0;
            pv.getDialogContainerLayout().setLayoutParams(params);
            Window dialogWindow = mDialog.getWindow();
            if (dialogWindow != null) {
                dialogWindow.setWindowAnimations(R.style.picker_view_slide_anim);//修改动画样式
                dialogWindow.setGravity(Gravity.BOTTOM);//改成Bottom,底部显示
                // A dim amount of 0.1 only slightly darkens what is behind the dialog, on a scale
                // where 0 is no dimming and 1 is fully dark.
                dialogWindow.setDimAmount(0.1f);
            }
        }
        pv.show();
    }

    /**
     * Converts dp to pixels using the display density and adds 0.5 before truncating so the result
     * rounds: 10 dp at density 2.75 gives 27.5 + 0.5 = 28 px.
     */
    private static int dp2px(Context context, float dp) {
        float scale = context.getResources().getDisplayMetrics().density;
        return (int) (dp * scale + 0.5f);
    }
}
