/*
 * Stand-in for PickerView's OptionsPickerBuilder (the library is not served): keeps the title,
 * labels, initial selection and dialog mode; colours and sizes are taken and not used.
 */
package com.bigkoo.pickerview.builder;

import android.content.Context;

import com.bigkoo.pickerview.listener.OnOptionsSelectListener;
import com.bigkoo.pickerview.view.OptionsPickerView;

public class OptionsPickerBuilder {

    public final Context context;
    public final OnOptionsSelectListener listener;
    public String title;
    public String[] labels = new String[3];
    public int[] selected = new int[3];
    public boolean dialog;

    public OptionsPickerBuilder(Context context, OnOptionsSelectListener listener) {
        this.context = context;
        this.listener = listener;
    }

    public OptionsPickerBuilder setTitleText(String title) { this.title = title; return this; }
    public OptionsPickerBuilder setLabels(String l1, String l2, String l3) { labels = new String[] {l1, l2, l3}; return this; }
    public OptionsPickerBuilder setSelectOptions(int o1) { selected[0] = o1; return this; }
    public OptionsPickerBuilder setSelectOptions(int o1, int o2) { selected[0] = o1; selected[1] = o2; return this; }
    public OptionsPickerBuilder isDialog(boolean dialog) { this.dialog = dialog; return this; }
    public OptionsPickerBuilder setTitleSize(int size) { return this; }
    public OptionsPickerBuilder setContentTextSize(int size) { return this; }
    public OptionsPickerBuilder setSubCalSize(int size) { return this; }
    public OptionsPickerBuilder setDividerColor(int color) { return this; }
    public OptionsPickerBuilder setBgColor(int color) { return this; }
    public OptionsPickerBuilder setTitleBgColor(int color) { return this; }
    public OptionsPickerBuilder setTitleColor(int color) { return this; }
    public OptionsPickerBuilder setCancelColor(int color) { return this; }
    public OptionsPickerBuilder setSubmitColor(int color) { return this; }
    public OptionsPickerBuilder setTextColorCenter(int color) { return this; }
    public OptionsPickerBuilder setOutSideColor(int color) { return this; }
    /**
     * Ignored here. In PickerView this resets the later wheels to their first item when an earlier
     * wheel moves, but the stub's wheels are independent anyway.
     */
    public OptionsPickerBuilder isRestoreItem(boolean restore) { return this; }
    /**
     * Ignored here. PickerView would show the label beside the centre item only.
     */
    public OptionsPickerBuilder isCenterLabel(boolean center) { return this; }

    public OptionsPickerView build() {
        return new OptionsPickerView(this);
    }
}
