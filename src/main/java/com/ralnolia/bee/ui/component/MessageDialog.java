/*
 * Builds a dialog that shows an optional title, an optional message with one bold substring, an
 * optional custom view and up to three labelled buttons, in one of four layouts chosen by a style
 * code. The constructors only store their arguments and set cancel behaviour. onCreate then
 * inflates the layout, fills the views and makes this dialog the click listener of each labelled
 * button. A click passes the event string, the button's 1-based position and its label to the
 * OnDialogListener, then dismisses the dialog.
 */
package com.ralnolia.bee.ui.component;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.os.Bundle;
import android.text.Spannable;
import android.text.SpannableStringBuilder;
import android.text.TextUtils;
import android.text.style.StyleSpan;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.ralnolia.bee.R;
import com.ralnolia.bee.org.listener.OnDialogListener;

public class MessageDialog extends Dialog implements View.OnClickListener {

	/**
	 * Style codes read by onCreate; VERTICAL_2 and VERTICAL_3 share one layout, and VERTICAL_2
	 * hides its third button.
	 */
	public static int STYLE_VERTICAL_1 = 1;
	public static int STYLE_VERTICAL_2 = 2;
	public static int STYLE_VERTICAL_3 = 3;
	public static int STYLE_HORIZONTAL_2 = 4;
	public static int STYLE_HORIZONTAL_2_DIFFERENT = 5;

	private Context context;
	private OnDialogListener listener;
	private int style;
	/**
	 * Passed back unchanged to the listener, so one listener can tell which dialog a click came
	 * from.
	 */
	private String event;
	private String title;
	private String message;
	/**
	 * Substring of message to show in bold; only the constructor that takes a highlight sets it.
	 */
	private String highlight;
	private String[] buttons;
	private View customView;
	/**
	 * Background drawable resource for each button position; a shorter array leaves later buttons
	 * with the layout's own background.
	 */
	private int[] buttonStyles;
	/**
	 * Only the first constructor sets this; with the others it stays false, and onCreate applies
	 * it again.
	 */
	private boolean outsideable;

	/**
	 * The only constructor that lets back and outside taps cancel the dialog; the others turn both
	 * off.
	 */
	public MessageDialog(Context context, String event, boolean outsideable, int style, String title, String message, String[] buttons) {
		super(context, R.style.BaseDialogStyle);
		
		// set dialog states
		setCancelable(outsideable);
		setCanceledOnTouchOutside(outsideable);

		// initialize variables
		this.outsideable = outsideable;
		this.context = context;
		this.event = event;
		this.style = style;
		this.title = title;
		this.message = message;
		this.buttons = buttons;
	}

	public MessageDialog(Context context, String event, int style, String title, String message, String[] buttons) {
		super(context, R.style.BaseDialogStyle);

		// set dialog states
		setCancelable(false);
		setCanceledOnTouchOutside(false);

		// initialize variables
		this.context = context;
		this.event = event;
		this.style = style;
		this.title = title;
		this.message = message;
		this.buttons = buttons;
	}

	/**
	 * Same as the previous constructor, plus a highlight string that onCreate bolds inside the
	 * message.
	 */
	public MessageDialog(Context context, String event, int style, String title, String message, String highlight, String[] buttons) {
		super(context, R.style.BaseDialogStyle);

		// set dialog states
		setCancelable(false);
		setCanceledOnTouchOutside(false);

		// initialize variables
		this.context = context;
		this.event = event;
		this.style = style;
		this.title = title;
		this.message = message;
		this.highlight = highlight;
		this.buttons = buttons;
	}

	/**
	 * The given view is added to the dialog_view container in onCreate, between the message and
	 * the buttons.
	 */
	public MessageDialog(Context context, String event, int style, String title, String message, View view,  String[] buttons) {
		super(context, R.style.BaseDialogStyle);
		
		// set dialog states
		setCancelable(false);
		setCanceledOnTouchOutside(false);

		// initialize variables
		this.context = context;
		this.event = event;
		this.style = style;
		this.title = title;
		this.message = message;
		this.buttons = buttons;
		this.customView = view;
	}

	public MessageDialog(Context context, String event, int style, String title, String message, View view,  String[] buttons, int[] buttonStyles) {
		super(context, R.style.BaseDialogStyle);
		
		// set dialog states
		setCancelable(false);
		setCanceledOnTouchOutside(false);

		// initialize variables
		this.context = context;
		this.event = event;
		this.style = style;
		this.title = title;
		this.message = message;
		this.buttons = buttons;
		this.buttonStyles = buttonStyles;
		this.customView = view;
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		// setup style
		if (style == STYLE_VERTICAL_1) {
			setContentView(R.layout.dialog_vertical_1);
		}
		else if (style == STYLE_VERTICAL_3 || style == STYLE_VERTICAL_2) {
			setContentView(R.layout.dialog_vertical_3);
		}
		else if (style == STYLE_HORIZONTAL_2) {
			setContentView(R.layout.dialog_horizontal_2);
		}
		else if (style == STYLE_HORIZONTAL_2_DIFFERENT) {
			setContentView(R.layout.dialog_horizontal_2_different);
		}

		// setup window
		Window window = getWindow();
		WindowManager.LayoutParams params = window.getAttributes();
		// Makes the window span the full width and only as tall as its content.
		params.width = WindowManager.LayoutParams.MATCH_PARENT;
		params.height = WindowManager.LayoutParams.WRAP_CONTENT;
		window.setAttributes(params);

		// set title
		TextView tvTitle = null;
		// A null or empty title hides the title view, so no blank row is left.
		if (title != null && !title.equals("")) {
			tvTitle = (TextView)findViewById(R.id.dialog_title);
			if (tvTitle != null) {
				tvTitle.setText(title);
			}
		}
		else {
			tvTitle = (TextView)findViewById(R.id.dialog_title);
			if (tvTitle != null) {
				tvTitle.setVisibility(View.GONE);
			}
		}

		// set message
		TextView tvMessage = null;
		if (message != null) {
			tvMessage = (TextView)findViewById(R.id.dialog_message);

			// The first match of highlight is bolded; for message "Delete file A?" and highlight
			// "file A", start is 7 and the span covers 7 to 13.
			if (highlight != null) {
				SpannableStringBuilder builder = new SpannableStringBuilder(message);
				int start = message.indexOf(highlight);
				StyleSpan boldSpan = new StyleSpan(android.graphics.Typeface.BOLD);
				builder.setSpan(boldSpan, start, start + highlight.length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
				if (tvMessage != null) {
					tvMessage.setText(builder);
				}
			}
			else {
				if (tvMessage != null) {
					tvMessage.setText(message);
				}
			}
		}
		else {
			tvMessage = (TextView)findViewById(R.id.dialog_message);
			tvMessage.setVisibility(View.GONE);
		}

		// set custom view
		if (customView != null) {
			// The container is made visible only when a custom view is supplied.
			LinearLayout llCustomView = (LinearLayout)findViewById(R.id.dialog_view);
			if (llCustomView != null) {
				llCustomView.setVisibility(View.VISIBLE);
				llCustomView.addView(customView);
			}
		}

		// set buttons
		if (style == STYLE_VERTICAL_1) {
			if (buttons != null && buttons.length > 0) {
				Button button = (Button)findViewById(R.id.dialog_button_1);
				// The tag is parsed by onClick into the position reported to the listener.
				button.setTag("1");
				button.setText(buttons[0]);
				button.setOnClickListener(this);
				setButtonStyle(button, 0);
			}
		}
		else if (style == STYLE_VERTICAL_3 || style == STYLE_VERTICAL_2) {
			// Each button is wired only when it has a label; STYLE_VERTICAL_2 has no third button.
			if (style == STYLE_VERTICAL_2) {
				// Hidden before the labels are checked, so a third label is still assigned to this
				// hidden button.
				findViewById(R.id.dialog_button_3).setVisibility(View.GONE);
			}
			if (buttons != null && buttons.length > 0) {
				Button button1 = (Button)findViewById(R.id.dialog_button_1);
				button1.setTag("1");
				button1.setText(buttons[0]);
				button1.setOnClickListener(this);
				setButtonStyle(button1, 0);
			}
			if (buttons != null && buttons.length > 1) {
				Button button2 = (Button)findViewById(R.id.dialog_button_2);
				button2.setTag("2");
				button2.setText(buttons[1]);
				button2.setOnClickListener(this);
				setButtonStyle(button2, 1);
			}
			if (buttons != null && buttons.length > 2) {
				Button button3 = (Button)findViewById(R.id.dialog_button_3);
				button3.setTag("3");
				button3.setText(buttons[2]);
				button3.setOnClickListener(this);
				setButtonStyle(button3, 2);
			}
		}
		else if (style == STYLE_HORIZONTAL_2 || style == STYLE_HORIZONTAL_2_DIFFERENT) {
			// The second button is wired only when it has a label.
			if (buttons != null && buttons.length > 0) {
				Button button1 = (Button)findViewById(R.id.dialog_button_1);
				button1.setTag("1");
				button1.setText(buttons[0]);
				button1.setOnClickListener(this);
				setButtonStyle(button1, 0);
			}
			if (buttons != null && buttons.length > 1) {
				Button button2 = (Button)findViewById(R.id.dialog_button_2);
				button2.setTag("2");
				button2.setText(buttons[1]);
				button2.setOnClickListener(this);
				// An empty second label hides the button, so a two-button layout can show a single
				// button; the hidden button still has its listener.
				if (TextUtils.isEmpty(buttons[1])) {
					button2.setVisibility(View.GONE);
				}

				setButtonStyle(button2, 1);
			}
		}
		
		// set attributes
		setCanceledOnTouchOutside(outsideable);
	}

	/**
	 * position is the 0-based index into buttonStyles; a missing entry leaves the button as laid
	 * out.
	 */
	private void setButtonStyle(Button button, int position) {
		if (buttonStyles != null && buttonStyles.length > position) {
			button.setBackgroundResource(buttonStyles[position]);
		}
	}

	public void setOnDialogListener(OnDialogListener listener) {
		this.listener = listener;
	}

	/**
	 * Shows nothing unless the context is an Activity that is not finishing.
	 */
	public void show() {
		if ((context instanceof Activity)) {
			Activity activity = (Activity)context;
			if (!activity.isFinishing()) {
				super.show();
			}
		}
	}

	public void onClick(View view) {
		if (view instanceof Button) {
			Button button = (Button)view;
			if (listener != null) {
				// Button 2 reports position 2 with its label; dismiss follows whether or not a
				// listener is set.
				listener.onDialogClick(event, Integer.parseInt((String)button.getTag()), button.getText().toString());
			}
			dismiss();
		}
	}

}
