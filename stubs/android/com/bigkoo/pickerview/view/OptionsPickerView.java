/*
 * Stand-in for PickerView's OptionsPickerView (the library is not served): a dialog with one
 * NumberPicker per wheel, a cancel and a confirm button; confirm hands the wheels' indexes to the
 * listener.
 */
package com.bigkoo.pickerview.view;

import android.app.Dialog;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.NumberPicker;
import android.widget.TextView;

import com.bigkoo.pickerview.builder.OptionsPickerBuilder;

import java.util.ArrayList;
import java.util.List;

public class OptionsPickerView {

    private final OptionsPickerBuilder options;
    private final Dialog dialog;
    private final LinearLayout container;
    private final LinearLayout wheels;
    private final List<NumberPicker> pickers = new ArrayList<>();

    public OptionsPickerView(OptionsPickerBuilder options) {
        this.options = options;
        dialog = new Dialog(options.context);
        container = new LinearLayout(options.context);
        container.setOrientation(LinearLayout.VERTICAL);
        LinearLayout bar = new LinearLayout(options.context);
        Button cancel = new Button(options.context);
        cancel.setText("取消");
        cancel.setOnClickListener(v -> dialog.dismiss());
        TextView title = new TextView(options.context);
        title.setText(options.title);
        title.setLayoutParams(new LinearLayout.LayoutParams(0, ViewGroup.LayoutParams.WRAP_CONTENT, 1));
        Button submit = new Button(options.context);
        submit.setText("确定");
        submit.setOnClickListener(v -> {
            int[] picked = new int[3];
            for (int i = 0; i < pickers.size(); i++) {
                picked[i] = pickers.get(i).getValue();
            }
            options.listener.onOptionsSelect(picked[0], picked[1], picked[2], v);
            dialog.dismiss();
        });
        bar.addView(cancel);
        bar.addView(title);
        bar.addView(submit);
        wheels = new LinearLayout(options.context);
        container.addView(bar);
        container.addView(wheels);
        dialog.setContentView(container);
    }

    public void setPicker(List<?> items) {
        setNPicker(items, null, null);
    }

    public void setNPicker(List<?> items1, List<?> items2, List<?> items3) {
        List<List<?>> all = new ArrayList<>();
        all.add(items1);
        all.add(items2);
        all.add(items3);
        for (int i = 0; i < all.size(); i++) {
            List<?> items = all.get(i);
            if (items == null || items.isEmpty()) {
                continue;
            }
            NumberPicker picker = new NumberPicker(options.context);
            picker.setMinValue(0);
            picker.setMaxValue(items.size() - 1);
            String[] shown = new String[items.size()];
            for (int j = 0; j < shown.length; j++) {
                // Each item shows as String.valueOf. PickerView would instead show
                // getPickerViewText for items that implement its IPickerViewData.
                shown[j] = String.valueOf(items.get(j));
            }
            picker.setDisplayedValues(shown);
            picker.setValue(Math.min(options.selected[i], items.size() - 1));
            pickers.add(picker);
            wheels.addView(picker);
            if (options.labels[i] != null) {
                TextView label = new TextView(options.context);
                label.setText(options.labels[i]);
                wheels.addView(label);
            }
        }
    }

    /** The dialog, when the builder asked for one. */
    public Dialog getDialog() {
        return options.dialog ? dialog : null;
    }

    public ViewGroup getDialogContainerLayout() {
        return container;
    }

    /**
     * Always shows a Dialog, even without dialog mode. PickerView instead adds a non-dialog picker
     * to the activity's decor view.
     */
    public void show() {
        dialog.show();
    }
}
