/*
 * Keeps one process-wide manager that holds at most one overlay view in the application context's
 * window manager. addFloatView replaces any current overlay with the new one, placed at the top
 * end corner without taking focus, and removeFloatView takes it down. The mileage callback it
 * hands out writes the value into the overlay's float_mile_tx text by posting to the view's queue.
 * It does nothing while no overlay is shown.
 */
package com.ralnolia.bee.ui.component;

import android.content.Context;
import android.graphics.PixelFormat;
import android.os.Build;
import android.view.Gravity;
import android.view.View;
import android.view.WindowManager;
import android.widget.TextView;

import com.ralnolia.bee.R;
import com.ralnolia.bee.org.listener.OnMileChangeCallBack;

/**
 * The overlay that shows the order's mileage over other apps while the order screen is hidden.
 */
public class FloatViewManager {

	private static FloatViewManager instance;
	private final WindowManager windowManager;
	private View floatView;

	private final OnMileChangeCallBack callback = new OnMileChangeCallBack() {
		@Override
		public void onMileChange(final double mile) {
			// Copied to a local so the posted runnable works on the view it checked, even if
			// removeFloatView clears the field before it runs.
			final View view = floatView;
			if (view != null) {
				view.post(new Runnable() {
					@Override
					public void run() {
						TextView text = (TextView) view.findViewById(R.id.float_mile_tx);
						if (text != null) {
							text.setText(String.valueOf(mile));
						}
					}
				});
			}
		}
	};

	private FloatViewManager(Context context) {
		// The application context is kept, so the singleton does not hold on to the first caller's
		// activity.
		windowManager = (WindowManager) context.getApplicationContext().getSystemService(Context.WINDOW_SERVICE);
	}

	public static synchronized FloatViewManager getFloatViewManager(Context context) {
		if (instance == null) {
			instance = new FloatViewManager(context);
		}
		return instance;
	}

	public void addFloatView(View view) {
		removeFloatView();
		// From Android O, overlays over other apps must use TYPE_APPLICATION_OVERLAY; older
		// versions use TYPE_PHONE.
		int type = Build.VERSION.SDK_INT >= Build.VERSION_CODES.O
				? WindowManager.LayoutParams.TYPE_APPLICATION_OVERLAY : WindowManager.LayoutParams.TYPE_PHONE;
		WindowManager.LayoutParams params = new WindowManager.LayoutParams(
				WindowManager.LayoutParams.WRAP_CONTENT, WindowManager.LayoutParams.WRAP_CONTENT, type,
				WindowManager.LayoutParams.FLAG_NOT_FOCUSABLE, PixelFormat.TRANSLUCENT);
		params.gravity = Gravity.TOP | Gravity.END;
		windowManager.addView(view, params);
		// The field is set only after addView returns. If adding throws, the previous overlay has
		// already been removed and no view is tracked.
		floatView = view;
	}

	public void removeFloatView() {
		if (floatView != null) {
			windowManager.removeView(floatView);
			floatView = null;
		}
	}

	public OnMileChangeCallBack getCallback() {
		return callback;
	}
}
