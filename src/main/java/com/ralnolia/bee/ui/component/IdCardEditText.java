/*
 * Reformats the text after every change: spaces are stripped, letters are upper-cased, at most 18
 * characters are kept, and a space goes before the 7th and 15th. So 18 characters show as groups
 * of 6, 8 and 4. getIdCardText removes the spaces again.
 */
package com.ralnolia.bee.ui.component;

import android.content.Context;
import android.text.Editable;
import android.text.InputFilter;
import android.text.InputType;
import android.text.TextWatcher;
import android.util.AttributeSet;
import android.widget.EditText;

/**
 * ID number input shown as "110105 19491231 002X"; getIdCardText gives it without the spaces.
 */
public class IdCardEditText extends EditText {

	/**
	 * Set while the watcher rewrites the text, so the change that the rewrite itself fires is
	 * ignored.
	 */
	private boolean formatting;

	public IdCardEditText(Context context, AttributeSet attrs) {
		super(context, attrs);
		setInputType(InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_FLAG_CAP_CHARACTERS);
		// 20 is 18 characters plus the two spaces.
		setFilters(new InputFilter[] {new InputFilter.LengthFilter(20)});
		addTextChangedListener(new TextWatcher() {
			@Override
			public void beforeTextChanged(CharSequence s, int start, int count, int after) {
			}

			@Override
			public void onTextChanged(CharSequence s, int start, int before, int count) {
			}

			@Override
			public void afterTextChanged(Editable s) {
				if (formatting) {
					return;
				}
				String raw = s.toString().replace(" ", "").toUpperCase();
				StringBuilder shown = new StringBuilder();
				// Characters past the 18th are dropped; for example, 19 pasted characters keep the
				// first 18.
				for (int i = 0; i < raw.length() && i < 18; i++) {
					if (i == 6 || i == 14) {
						shown.append(' ');
					}
					shown.append(raw.charAt(i));
				}
				// The text is replaced only when it differs, so text that is already formatted is
				// left as it is.
				if (!shown.toString().equals(s.toString())) {
					formatting = true;
					s.replace(0, s.length(), shown);
					formatting = false;
				}
			}
		});
	}

	public String getIdCardText() {
		return getText().toString().replace(" ", "");
	}
}
