/*
 * Holds a checked flag and draws it as a rounded track, green when on and grey when off, with a
 * white thumb at the right or left end. A click flips the flag and redraws before the listener
 * runs, so the listener reads the new state through isChecked and can undo it with setChecked.
 * setChecked never calls the listener.
 */
package com.ralnolia.bee.ui.component.SwitchView;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.RectF;
import android.util.AttributeSet;
import android.view.View;

/**
 * An on/off switch. A tap flips the state first, then tells the listener, which may read it and
 * set it back.
 */
public class SwitchView extends View {

	public interface onClickCheckedListener {
		void onClick();
	}

	private final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
	private final RectF rect = new RectF();
	private boolean checked;
	private onClickCheckedListener listener;

	public SwitchView(Context context, AttributeSet attrs) {
		super(context, attrs);
		setClickable(true);
		setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				setChecked(!checked);
				if (listener != null) {
					listener.onClick();
				}
			}
		});
	}

	public boolean isChecked() {
		return checked;
	}

	public void setChecked(boolean checked) {
		this.checked = checked;
		invalidate();
	}

	public void setOnClickCheckedListener(onClickCheckedListener listener) {
		this.listener = listener;
	}

	@Override
	protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
		float d = getResources().getDisplayMetrics().density;
		// Asks for 52 × 30 dp, for example 156 × 90 px at density 3, limited by what the parent
		// allows.
		setMeasuredDimension(resolveSize((int) (52 * d), widthMeasureSpec), resolveSize((int) (30 * d), heightMeasureSpec));
	}

	@Override
	protected void onDraw(Canvas canvas) {
		float h = getHeight();
		rect.set(0, 0, getWidth(), h);
		paint.setColor(checked ? Color.parseColor("#4CD964") : Color.parseColor("#BBBBBB"));
		canvas.drawRoundRect(rect, h / 2, h / 2, paint);
		paint.setColor(Color.WHITE);
		// The thumb's centre sits h/2 in from either end, and its radius h/2 − 3 leaves a 3 px
		// ring of track colour.
		float cx = checked ? getWidth() - h / 2 : h / 2;
		canvas.drawCircle(cx, h / 2, h / 2 - 3, paint);
	}
}
