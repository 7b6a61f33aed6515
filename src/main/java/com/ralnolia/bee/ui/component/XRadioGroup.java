/*
 * After inflation, walks the whole view tree and gives every RadioButton found, at any depth, one
 * shared listener. When a button becomes checked, the listener unchecks every other RadioButton in
 * the tree and then reports the checked button's id. The updating flag keeps the unchecking calls
 * from re-entering the sweep. Buttons added after inflation are not watched.
 */
package com.ralnolia.bee.ui.component;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CompoundButton;
import android.widget.LinearLayout;
import android.widget.RadioButton;

/**
 * A radio group whose buttons may sit inside other layouts: checking one unchecks the rest and
 * tells the listener.
 */
public class XRadioGroup extends LinearLayout {

	public interface OnCheckedChangeListener {
		void onCheckedChanged(XRadioGroup group, int checkedId);
	}

	private OnCheckedChangeListener listener;
	private boolean updating;

	private final CompoundButton.OnCheckedChangeListener childListener = new CompoundButton.OnCheckedChangeListener() {
		@Override
		public void onCheckedChanged(CompoundButton button, boolean isChecked) {
			// Unchecked events are ignored, so only a button turning on starts the sweep.
			if (updating || !isChecked) {
				return;
			}
			updating = true;
			uncheckOthers(XRadioGroup.this, button);
			updating = false;
			if (listener != null) {
				// The reported id is View.NO_ID for a button without an id.
				listener.onCheckedChanged(XRadioGroup.this, button.getId());
			}
		}
	};

	public XRadioGroup(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	public void setOnCheckedChangeListener(OnCheckedChangeListener listener) {
		this.listener = listener;
	}

	@Override
	protected void onFinishInflate() {
		super.onFinishInflate();
		// Runs after inflation and replaces any checked-change listener already set on the
		// buttons.
		watch(this);
	}

	private void watch(View view) {
		if (view instanceof RadioButton) {
			((RadioButton) view).setOnCheckedChangeListener(childListener);
		} else if (view instanceof ViewGroup) {
			for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
				watch(((ViewGroup) view).getChildAt(i));
			}
		}
	}

	/**
	 * RadioButton is not a ViewGroup, so the recursion ends at each button, including the checked
	 * one, which is left as it is.
	 */
	private void uncheckOthers(View view, CompoundButton checked) {
		if (view instanceof RadioButton && view != checked) {
			((RadioButton) view).setChecked(false);
		} else if (view instanceof ViewGroup) {
			for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
				uncheckOthers(((ViewGroup) view).getChildAt(i), checked);
			}
		}
	}
}
