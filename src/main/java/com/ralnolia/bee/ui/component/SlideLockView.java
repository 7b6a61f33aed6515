/*
 * Draws a dark rounded track with centred tip text and a round knob whose diameter is the view
 * height. A touch starting at or left of the knob's right edge begins a drag, and moves keep the
 * knob centred under the finger within the track. On release or cancel, the knob snaps back to the
 * left end. The listener is called only if the knob had reached the right end.
 */
package com.ralnolia.bee.ui.component;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.RectF;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;

/**
 * Slide to confirm: dragging the knob to the right end calls the listener, then the knob goes
 * back.
 */
public class SlideLockView extends View {

	public interface OnLockListener {
		void onOpenLockSuccess();
	}

	private final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
	private final RectF rect = new RectF();
	private OnLockListener listener;
	private String tipText = "";
	private float knobX;
	private boolean dragging;

	public SlideLockView(Context context, AttributeSet attrs) {
		super(context, attrs);
		paint.setTextAlign(Paint.Align.CENTER);
		paint.setTextSize(16 * getResources().getDisplayMetrics().scaledDensity);
	}

	public void setLockListener(OnLockListener listener) {
		this.listener = listener;
	}

	public void setTipText(String tipText) {
		this.tipText = tipText;
		setContentDescription(tipText);
		invalidate();
	}

	@Override
	public boolean onTouchEvent(MotionEvent event) {
		// The knob size equals the view height, matching the circle of radius h/2 drawn in onDraw.
		float knob = getHeight();
		switch (event.getAction()) {
			case MotionEvent.ACTION_DOWN:
				// A down anywhere else returns false, so the rest of that gesture is not delivered
				// here.
				dragging = event.getX() <= knobX + knob;
				return dragging;
			case MotionEvent.ACTION_MOVE:
				if (dragging) {
					// Centres the knob on the finger and clamps its left edge to 0 … width − knob.
					// For example, with width 400, height 80 and the finger at 500, the result is
					// 460, which is clamped to 320.
					knobX = Math.max(0, Math.min(event.getX() - knob / 2, getWidth() - knob));
					invalidate();
				}
				return true;
			case MotionEvent.ACTION_UP:
			case MotionEvent.ACTION_CANCEL:
				// Allows one pixel of slack: with the numbers above, knobX must be at least 319.
				boolean unlocked = dragging && knobX >= getWidth() - knob - 1;
				dragging = false;
				// The knob is reset and redrawn before the listener is called.
				knobX = 0;
				invalidate();
				if (unlocked && listener != null) {
					listener.onOpenLockSuccess();
				}
				return true;
			default:
				return super.onTouchEvent(event);
		}
	}

	@Override
	protected void onDraw(Canvas canvas) {
		float h = getHeight();
		rect.set(0, 0, getWidth(), h);
		paint.setColor(Color.parseColor("#333333"));
		canvas.drawRoundRect(rect, h / 2, h / 2, paint);
		paint.setColor(Color.WHITE);
		// Subtracting half of descent + ascent, where ascent is negative, centres the text
		// vertically on h/2.
		canvas.drawText(tipText, getWidth() / 2f, h / 2 - (paint.descent() + paint.ascent()) / 2, paint);
		paint.setColor(Color.parseColor("#F5B700"));
		canvas.drawCircle(knobX + h / 2, h / 2, h / 2 - 4, paint);
	}
}
